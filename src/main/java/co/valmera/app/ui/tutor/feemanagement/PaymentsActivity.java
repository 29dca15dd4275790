/*
 * Holds the two fee tabs in one container and switches between them by hiding and showing. Neither
 * fragment is replaced, so each keeps its list, search and filter when the other tab is chosen.
 * The first creation adds both under fixed tags and hides upcoming; after recreation both are
 * found again by those tags. Choosing a tab hides the other page and shows the chosen one.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.app.ui.tutor.feemanagement.upcoming.UpcomingFragment;

import com.google.android.material.tabs.TabLayout;

/**
 * The fee payments of a tutor's students, or of a parent's linked child; opened from the drawer.
 * One tab each for the unpaid (overdue) and the upcoming instalments; the tab in view shows.
 */
public class PaymentsActivity extends BaseActivity {

    /**
     * Index matches tab position: 0 is unpaid, 1 is upcoming.
     */
    private Fragment[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.payments);
        setContentView(R.layout.activity_payments);

        if (savedInstanceState == null) {
            pages = new Fragment[] {new UnpaidFragment(), new UpcomingFragment()};
            // commitNow attaches both fragments at once, so the isHidden check below sees the
            // hidden state right away.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_payments_container, pages[0], "unpaid")
                    .add(R.id.fl_payments_container, pages[1], "upcoming")
                    .hide(pages[1])
                    .commitNow();
        } else {
            // These tags must match the ones used when the fragments were added, or the lookup
            // returns null.
            pages = new Fragment[] {getSupportFragmentManager().findFragmentByTag("unpaid"),
                    getSupportFragmentManager().findFragmentByTag("upcoming")};
        }

        TabLayout tabs = findViewById(R.id.tab_layout_payments);
        tabs.addTab(tabs.newTab().setText(R.string.tab_unpaid));
        tabs.addTab(tabs.newTab().setText(R.string.upcoming));
        // The first tab is selected on addTab. If upcoming was showing before recreation, its tab
        // is chosen here, before the listener exists, so no extra transaction runs.
        if (!pages[1].isHidden()) {
            tabs.getTabAt(1).select();
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With exactly two tabs, 1 - position is the other page: choosing 0 hides
                // pages[1], choosing 1 hides pages[0].
                getSupportFragmentManager().beginTransaction()
                        .hide(pages[1 - tab.getPosition()])
                        .show(pages[tab.getPosition()])
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
