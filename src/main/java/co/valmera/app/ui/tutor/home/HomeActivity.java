package co.valmera.app.ui.tutor.home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.OnboardingUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tutorhome.TutorHomeMvpPresenter;
import tutorhome.TutorHomeMvpView;

/**
 * The tutor's home: the bottom tabs the server gives, one page each, under a toolbar. On open it
 * loads the user's and the organisation's details, the tabs and the force-update check; a failed
 * load offers a retry.
 */
public class HomeActivity extends BaseActivity implements TutorHomeMvpView, TimeTableFragment.OnFragmentInteractionListener {

    /** BottomNavigationView shows at most five items. */
    private static final int MAX_TABS = 5;

    @Inject
    public TutorHomeMvpPresenter<TutorHomeMvpView> presenter;

    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    private ProgressBar progress;
    private LinearLayout retryLayout;
    private TextView retryMessage;

    private final ArrayList<BottomTabs> tabs = new ArrayList<>();
    private final ArrayList<Fragment> pages = new ArrayList<>();
    /** The calls that failed since the last retry, by name, with what they need to run again. */
    private final Map<String, Bundle> failedCalls = new LinkedHashMap<>();
    private AlertDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_home);
        getActivityComponent().inject(this);
        presenter.onAttach(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.view_pager_home);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        progress = findViewById(R.id.progress_home);
        retryLayout = findViewById(R.id.layout_retry);
        retryMessage = findViewById(R.id.tv_retry_message);
        Button retry = findViewById(R.id.btn_retry);
        retry.setOnClickListener(v -> retryFailedCalls());

        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            viewPager.setCurrentItem(item.getItemId(), false);
            return true;
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });

        setTitle(presenter.getCurrentUser().getName());
        presenter.fetchUserDetails();
        presenter.fetchBottomTabs();
        presenter.checkForceUpdate(AppConstants.getOrgCode(), versionName());
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // Tabs

    @Override
    public void setupBottomTabs(ArrayList<BottomTabs> bottomTabs, FixedModel subscription) {
        if (bottomTabs == null) return;
        tabs.clear();
        pages.clear();
        Menu menu = bottomNavigation.getMenu();
        menu.clear();
        for (BottomTabs tab : bottomTabs) {
            if (tabs.size() == MAX_TABS) break;
            Fragment page = createPage(tab);
            if (page == null) continue;
            menu.add(Menu.NONE, tabs.size(), Menu.NONE, tab.getName());
            tabs.add(tab);
            pages.add(page);
        }
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager(), pages, tabs));
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size()));
        bottomNavigation.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);
        if (!tabs.isEmpty()) onTabSelected(0);
    }

    /** The page of a tab; null for a screen this home does not show. */
    private Fragment createPage(BottomTabs tab) {
        if ("SCREEN_TIMETABLE".equals(tab.getScreen())) return TimeTableFragment.newInstance();
        return new Fragment();
    }

    private void onTabSelected(int position) {
        if (bottomNavigation.getSelectedItemId() != position) bottomNavigation.setSelectedItemId(position);
        BottomTabs tab = tabs.get(position);
        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(tab.getName());
        Fragment page = pages.get(position);
        // A page loads once, when first shown; one not attached yet loads when its views exist.
        if (page instanceof BaseFragment && page.isAdded() && !((BaseFragment) page).isDataLoaded()) {
            ((BaseFragment) page).loadData();
        }
    }

    public int getSelectedTab() {
        return viewPager.getCurrentItem();
    }

    /** Pages exist once the pager has added them: the page in view then loads, if it has not yet. */
    private void onPagesAdded() {
        if (!pages.isEmpty()) onTabSelected(viewPager.getCurrentItem());
    }

    private class PagesAdapter extends FragmentPagerAdapter {
        private final List<Fragment> pages;
        private final List<BottomTabs> tabs;

        PagesAdapter(FragmentManager fm, List<Fragment> pages, List<BottomTabs> tabs) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pages = pages;
            this.tabs = tabs;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getName();
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
            onPagesAdded();
        }
    }

    // Loading and errors

    @Override
    public void showLoading() {
        showProgress();
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        hideProgress();
        progress.setVisibility(View.GONE);
    }

    /** A failed load: the screen offers one retry for every call that failed. */
    @Override
    public void onRetryableError(Bundle bundle, String apiName, String state) {
        failedCalls.put(apiName, bundle);
        if (OnboardingUtils.UpdateState.UPDATE_MODE.getValue().equals(state)) {
            retryMessage.setText(R.string.server_under_maintenance);
        } else if (OnboardingUtils.UpdateState.INTERRUPTION.getValue().equals(state)) {
            retryMessage.setText(R.string.connection_interrupted);
        } else {
            retryMessage.setText(R.string.something_went_wrong);
        }
        retryLayout.setVisibility(View.VISIBLE);
    }

    private void retryFailedCalls() {
        retryLayout.setVisibility(View.GONE);
        Map<String, Bundle> calls = new LinkedHashMap<>(failedCalls);
        failedCalls.clear();
        for (Map.Entry<String, Bundle> call : calls.entrySet()) {
            presenter.retryApiCall(call.getValue(), call.getKey());
        }
    }

    /** A version the server no longer supports blocks the home until the app is updated. */
    @Override
    public void handleForceUpdate(Integer forceUpdate) {
        if (forceUpdate == null || forceUpdate != OnboardingUtils.TriState.YES.getValue()) return;
        if (updateDialog != null && updateDialog.isShowing()) return;
        updateDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.update_required_title)
                .setMessage(R.string.update_required_message)
                .setCancelable(false)
                .setPositiveButton(R.string.exit, (d, which) -> finishAffinity())
                .show();
    }

    // User and organisation

    @Override
    public void setToolbarItems(ArrayList<ToolbarItem> toolbarItems) {
    }

    @Override
    public void onOrgDetailsSaved() {
    }

    @Override
    public void onUserDetailsLoaded(UserLoginDetails userLoginDetails) {
        if (userLoginDetails.getUser() != null) setTitle(userLoginDetails.getUser().getName());
    }

    @Override
    public void showAppSharing(AppSharingData appSharingData) {
    }

    @Override
    public void showCategorySelection() {
    }

    @Override
    protected void onDestroy() {
        presenter.onDetach();
        super.onDestroy();
    }
}
