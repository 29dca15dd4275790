package co.valmera.app.ui.tutor.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.chatV2.options.CategoryActivity;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.OnboardingUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import adapters.ViewPagerAdapter;
import batches.BatchesFragment;
import homecards.HomeCardsFragment;
import placeholder.EmptyFragment;
import profile.ProfileFragment;
import share.ShareCallback;
import sharing.AppSharingDialog;

import tutorhome.TutorHomeMvpPresenter;
import tutorhome.TutorHomeMvpView;
import viewmodel.DrawerViewModel;

/**
 * The tutor's home: inside the drawer the homes share, the bottom tabs the server gives, one page
 * each. On open it loads the user's and the organisation's details, the tabs and the force-update
 * check; a failed load offers a retry.
 */
public class HomeActivity extends BaseHomeActivity implements TutorHomeMvpView, TimeTableFragment.OnFragmentInteractionListener,
        ShareCallback {

    /** BottomNavigationView shows at most five items. */
    private static final int MAX_TABS = 5;

    @Inject
    public TutorHomeMvpPresenter<TutorHomeMvpView> presenter;

    private DrawerViewModel drawerViewModel;
    private View content;
    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    private LinearLayout retryLayout;
    private TextView retryMessage;

    private final ArrayList<BottomTabs> tabs = new ArrayList<>();
    /** The calls that failed since the last retry, by name, with what they need to run again. */
    private final Map<String, Bundle> failedCalls = new LinkedHashMap<>();
    private AlertDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        drawerViewModel = new ViewModelProvider(this, viewModelFactory).get(DrawerViewModel.class);
        content = getLayoutInflater().inflate(R.layout.activity_tutor_home, null);
        setContentView(content);
        presenter.onAttach(this);

        viewPager = findViewById(R.id.view_pager_home);
        bottomNavigation = findViewById(R.id.bottom_view);
        retryLayout = findViewById(R.id.layout_retry);
        retryMessage = findViewById(R.id.tv_retry_message);
        findViewById(R.id.btn_retry).setOnClickListener(v -> onRetry());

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

        // The presenter, not the drawer's view model, brings the toolbar items and the prompts.
        setupPopUpMenu();
        toolbar().setTitle(presenter.getCurrentUser().getName());
        presenter.fetchUserDetails();
        presenter.checkForceUpdate(AppConstants.getOrgCode(), versionName());
    }

    private Toolbar toolbar() {
        return findViewById(R.id.toolbar_home);
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // BaseHomeActivity

    @Override
    public ViewBinding getHomeBinding() {
        return () -> content;
    }

    @Override
    public DrawerViewModel getHomeViewModel() {
        return drawerViewModel;
    }

    @Override
    public ArrayList<BottomTabs> getBottomTabsList() {
        return tabs;
    }

    /** The tutor's tabs come through the presenter. */
    @Override
    public void handleHomeTabsIntent() {
        presenter.fetchBottomTabs();
    }

    @Override
    public void handleNotificationIntent() {
    }

    @Override
    public void refreshFragments() {
    }

    @Override
    public boolean isChatTabSelected() {
        return !tabs.isEmpty() && "SCREEN_CHATS".equals(tabs.get(viewPager.getCurrentItem()).getScreen());
    }

    // Tabs

    @Override
    public void setupBottomTabs(ArrayList<BottomTabs> bottomTabs, FixedModel subscription) {
        if (bottomTabs == null || !tabs.isEmpty()) return;
        Menu menu = bottomNavigation.getMenu();
        for (BottomTabs tab : bottomTabs) {
            if (tabs.size() == MAX_TABS) break;
            menu.add(Menu.NONE, tabs.size(), Menu.NONE, tab.getName());
            // After recreation the fragment manager already holds the page; it is reused.
            Fragment page = ViewPagerAdapter.findFragment(getSupportFragmentManager(), viewPager.getId(), tabs.size());
            getPagerAdapter().addFragment(page != null ? page : createPage(tab, subscription), tab.getName());
            tabs.add(tab);
        }
        viewPager.setAdapter(getPagerAdapter());
        // Every page stays alive, so a tab keeps what it loaded when the user comes back to it.
        viewPager.setOffscreenPageLimit(Math.max(1, tabs.size()));
        bottomNavigation.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);
        if (!tabs.isEmpty()) {
            onTabSelected(0);
            // The pages exist once the pager has laid them out: the first one loads then.
            viewPager.post(() -> onTabSelected(viewPager.getCurrentItem()));
        }
    }

    /** The page of a tab; a screen this home does not know still gets a page, so pages match tabs. */
    private Fragment createPage(BottomTabs tab, FixedModel subscription) {
        String screen = tab.getScreen() == null ? "" : tab.getScreen();
        switch (screen) {
            case "SCREEN_HOME":
                return HomeCardsFragment.newInstance(tab.getQuery(), subscription, false, tab.getScreen());
            case "SCREEN_BATCHES":
                return BatchesFragment.newInstance(null, null);
            case "SCREEN_TIMETABLE":
                return TimeTableFragment.newInstance();
            case "SCREEN_PROFILE":
                return ProfileFragment.newInstance(presenter.getCurrentUser().getId(), "");
            case "SCREEN_CHATS":
                return ChatsListFragment.newInstance(null);
            default:
                return new EmptyFragment();
        }
    }

    private void onTabSelected(int position) {
        if (position >= tabs.size()) return;
        if (bottomNavigation.getSelectedItemId() != position) bottomNavigation.setSelectedItemId(position);
        toolbar().setSubtitle(tabs.get(position).getName());
        refreshFragments();
        onTabSwitched();
        Fragment page = getPagerAdapter().getItem(position);
        // A page loads once, when first shown; one not added yet loads when its views exist.
        if (page instanceof BaseFragment && page.isAdded() && !((BaseFragment) page).isDataLoaded()) {
            ((BaseFragment) page).loadData();
        }
    }

    public int getSelectedTab() {
        return viewPager.getCurrentItem();
    }

    // Loading and errors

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

    @Override
    public void onRetry() {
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

    /** The drawer shows what was just saved. */
    @Override
    public void onOrgDetailsSaved() {
        refreshUi();
    }

    @Override
    public void onUserDetailsLoaded(UserLoginDetails userLoginDetails) {
        if (userLoginDetails.getUser() != null) toolbar().setTitle(userLoginDetails.getUser().getName());
    }

    /** The prompt to share the app, once per format the organisation offers. */
    @Override
    public void showAppSharing(AppSharingData appSharingData) {
        AppSharingDialog.newInstance(this, appSharingData, this).show();
    }

    /** The organisation asks the user to pick the categories they teach. */
    @Override
    public void showCategorySelection() {
        startActivity(new Intent(this, CategoryActivity.class));
    }

    @Override
    protected void onDestroy() {
        presenter.onDetach();
        super.onDestroy();
    }
}
