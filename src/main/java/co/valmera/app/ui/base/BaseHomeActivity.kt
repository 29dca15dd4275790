package co.valmera.app.ui.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.viewbinding.ViewBinding
import adapters.ViewPagerAdapter
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.ui.common.drawer.DrawerBaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import databinding.ActivityDrawerBaseBinding
import mvp.MvpView
import rebus.permissionutils.PermissionEnum
import resource.ApiErrorResource
import viewmodel.DrawerViewModel
import javax.inject.Inject

/**
 * The role homes (student, parent, tutor): the home's content inside the side drawer under a
 * toolbar, a pager of tab fragments fed by the bottom tabs, the way back when the tabs fail to
 * load, and logging out from the toolbar's menu.
 */
abstract class BaseHomeActivity : DrawerBaseActivity() {

    val pagerAdapter: ViewPagerAdapter by lazy { ViewPagerAdapter(supportFragmentManager) }

    /** Logs the user out, as every screen's presenter does. */
    @Inject
    lateinit var homePresenter: BasePresenter<MvpView>

    private lateinit var drawerBinding: ActivityDrawerBaseBinding
    private var toolbar: Toolbar? = null
    private var retryBar: Snackbar? = null

    abstract fun getHomeBinding(): ViewBinding

    abstract fun getHomeViewModel(): DrawerViewModel

    abstract fun getBottomTabsList(): ArrayList<BottomTabs>?

    /** Reads the notification or deeplink that opened the home: the tab to show and its batch. */
    abstract fun handleNotificationIntent()

    /** Tells the pages the tab changed. */
    abstract fun refreshFragments()

    abstract fun isChatTabSelected(): Boolean

    override fun getViewModel(): DrawerViewModel = getHomeViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getActivityComponent().inject(this)
    }

    /** The home's layout goes inside the drawer's, below the toolbar. */
    override fun setContentView(view: View) {
        drawerBinding = ActivityDrawerBaseBinding.inflate(layoutInflater)
        drawerBinding.root.findViewById<FrameLayout>(R.id.fl_home_content)
            .addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        super.setContentView(drawerBinding.root)
        toolbar = drawerBinding.root.findViewById(R.id.toolbar_home)
        toolbar?.title = title
        setBinding(drawerBinding)
    }

    /** Runs once the home's onCreate has set its view model: the drawer, then the intent and the tabs. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        homePresenter.onAttach(this)
        initDrawer(drawerBinding.root, toolbar)
        getHomeViewModel().bottomTabsLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.ERROR -> showRetry((resource.error as? ApiErrorResource)?.retrofitException?.errorMessage)
                else -> retryBar?.dismiss()
            }
        }
        findViewById<View>(R.id.fab_action)?.setOnClickListener { onFabClicked() }
        findViewById<BottomNavigationView>(R.id.bottom_view)?.setOnNavigationItemReselectedListener { onTabRefresh() }
        handleNotificationIntent()
        handleHomeTabsIntent()
    }

    private fun showRetry(message: String?) {
        retryBar = Snackbar.make(getHomeBinding().root, message ?: getString(R.string.something_went_wrong), Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.retry) { onRetry() }
            .also { it.show() }
    }

    override fun onBackPressed() {
        if (drawerBinding.root.isDrawerOpen(GravityCompat.START)) {
            closeDrawer()
            return
        }
        onBackPressedHook()
        super.onBackPressed()
    }

    override fun onDestroy() {
        homePresenter.onDetach()
        super.onDestroy()
    }

    // --- set-up the homes call ---

    /** The toolbar's menu: logging out. */
    fun setupPopUpMenu() {
        toolbar?.inflateMenu(R.menu.menu_home)
        toolbar?.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_logout) {
                homePresenter.logout2(true)
                true
            } else {
                false
            }
        }
    }

    fun setupHome() {
        setupPopUpMenu()
        getHomeViewModel().initialize()
    }

    /** Loads the user's details and the tabs again. */
    fun retryLoading() {
        getHomeViewModel().refreshData()
    }

    /** The index of the tab that opens the screen, or null. */
    fun getTabIndex(screen: String, tabs: ArrayList<BottomTabs>): Int? =
        tabs.indexOfFirst { it.screen == screen }.takeIf { it >= 0 }

    /** Run on every change of tab. */
    fun onTabSwitched() {
    }

    /** Run when the chats tab opens. */
    fun openChat() {
    }

    /** A payment made offline is shown among the payments. */
    fun openOfflinePay() {
        openPayments()
    }

    fun setupDivertRefreshCallbacks() {
        refreshHomeData()
    }

    // --- what a home may change ---

    /** The bottom tabs: from the server, or as the start handed them over. */
    open fun handleHomeTabsIntent() {
        getHomeViewModel().fetchBottomTabs()
    }

    open fun onRetry() {
        retryLoading()
    }

    open fun onBackPressedHook() {
    }

    /** The tab in view was tapped again. */
    open fun onTabRefresh() {
    }

    open fun onFabClicked() {
    }

    open fun refreshHomeData() {
        getHomeViewModel().refreshData()
    }

    open fun onDivertRefresh() {
    }

    open fun getOrganizationDetails(): OrganizationDetails? = getHomeViewModel().organizationDetails

    open fun checkPermissions(vararg permissions: String): Array<PermissionEnum> =
        getHomeViewModel().checkPermissions(*permissions)

    open fun saveBlockedPackages(list: ArrayList<String>) {
    }

    /** An event of the app's web socket. */
    open fun onGlobalSocketEvent(gse: GlobalSocketEvent) {
    }
}
