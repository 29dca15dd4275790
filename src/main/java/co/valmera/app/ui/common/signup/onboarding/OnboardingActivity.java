/*
 * Shows a timed intro, a cycling loading-dots text and an auto-advancing image pager, then after
 * nine seconds forwards the incoming intent to the tutor or general signup screen according to the
 * role extra. Every timer is posted on the single Handler that startSplashSequence creates, and
 * onDestroy clears it so no callback runs after the activity is gone. Views must be bound before
 * startSplashSequence, because it writes the loading text and sets up the pager straight away.
 */
package co.valmera.app.ui.common.signup.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import co.valmera.app.utils.OnboardingUtils;

import com.rd.PageIndicatorView;

import java.util.ArrayList;

import onboardingpager.OnboardingPagerAdapter;

public class OnboardingActivity extends BaseActivity {

    @BindView(co.valmera.fec.R.id.view_pager)
    public ViewPager view_pager;

    @BindView(R.id.view_pager_indicator)
    public PageIndicatorView view_pager_indicator;

    @BindView(R.id.tv_loading)
    public TextView tv_loading;

    public OnboardingPagerAdapter pagerAdapter;

    public Handler handler;

    public int userType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // A missing "param_type" defaults to student, so only an explicit tutor value leads to
        // AfterTutorSignupActivity.
        userType = getIntent().getIntExtra(
                "param_type",
                OnboardingUtils.UserRole.STUDENT.getValue()
        );

        // Binding has to come first, since the splash sequence touches tv_loading and view_pager
        // immediately.
        bindViews();
        startSplashSequence();
    }

    public final void bindViews() {
        setUnbinder(ButterKnife.bind(this));
    }

    public final void startSplashSequence() {
        // All three timers share this handler, so one removeCallbacksAndMessages(null) in
        // onDestroy cancels them together.
        handler = new Handler();

        // 1️⃣ Loading animation
        tv_loading.setText("...");
        // The first dot change comes one second after the initial "...".
        scheduleLoadingDots();

        // 2️⃣ ViewPager slides (3s per slide)
        setupPager();

        // 3️⃣ After 9 seconds → navigate
        handler.postDelayed(
                this::navigateToSignUp,
                9000
        );
    }

    /**
     * Each call posts a single tick one second ahead. animateLoadingDots calls back here, forming
     * a loop that only ends when the handler is cleared.
     */
    public final void scheduleLoadingDots() {
        handler.postDelayed(this::animateLoadingDots, 1000);
    }

    private void animateLoadingDots() {
        // The view becomes null after unbinding, so a late tick stops here instead of throwing.
        if (tv_loading == null) return;

        // The text cycles "..." to "." to ".." to "..." again; any other text resets to ".".
        String dots = tv_loading.getText().toString();

        if (dots.equals(".")) {
            tv_loading.setText("..");
        } else if (dots.equals("..")) {
            tv_loading.setText("...");
        } else {
            tv_loading.setText(".");
        }

        scheduleLoadingDots();
    }

    public final void setupPager() {
        ArrayList<Integer> images = OnboardingUtils.getIntroImages();
        pagerAdapter = new OnboardingPagerAdapter(this,images);

        view_pager.setAdapter(pagerAdapter);
        view_pager_indicator.setViewPager(view_pager);

        scheduleAutoPage();
    }

    public final void scheduleAutoPage() {
        handler.postDelayed(this::advancePager, 3000);
    }

    private void advancePager() {
        if (view_pager == null) return;

        // Advances one page and wraps to the first after the last. With three images, pages go 0,
        // 1, 2, 0 every three seconds.
        if (view_pager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            view_pager.setCurrentItem(view_pager.getCurrentItem() + 1, true);
        } else {
            view_pager.setCurrentItem(0, true);
        }

        scheduleAutoPage();
    }

    public final void navigateToSignUp() {
        // Reusing the launching intent forwards all of its extras to the next screen; only the
        // target class changes.
        Intent intent = getIntent();

        if (userType == OnboardingUtils.UserRole.TUTOR.getValue()) {
            intent.setClass(this, AfterTutorSignupActivity.class);
        } else {
            intent.setClass(this, SignUpActivityV2.class);
        }

        startActivity(intent);
        // Finishing removes the intro from the back stack, so back does not return to it.
        finish();
    }

    @Override
    public void onDestroy() {
        // The handler is only created in startSplashSequence; the null check covers destruction
        // before that has run.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
