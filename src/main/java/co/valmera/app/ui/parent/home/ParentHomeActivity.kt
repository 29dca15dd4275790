/*
 * Runs the parent home screen: a ViewPager of tab fragments and a bottom navigation bar, both
 * built from the BottomTabs list that DrawerViewModel's live data delivers. onCreate inflates the
 * binding, creates the view model, runs setupHome, checks for a free-resource launch and starts
 * observing; a successful tabs result goes to setupBottomTabs, which builds pages and menu items,
 * then setupViewPager wires listeners and opens any pending tab. Menu item ids are the tab's list
 * index, so bottomTabs, menu ids, badges and pager positions are all matched by that index.
 * Notification extras fill tabScreenName, batchCode and message before the fragments read them,
 * and lifecycle callbacks broadcast player pause, resume and stop events on the application rxBus.
 */
package co.valmera.app.ui.parent.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import adapters.ViewPagerAdapter

import analytics.Analytics

import batches.BatchesFragment

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import co.valmera.app.utils.OnboardingUtils

import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView

import co.valmera.app.utils.CommonUtils
import helpers.DeeplinkNavigator
import logging.Logger

import databinding.ActivityParentHomeBinding

import viewmodel.DrawerViewModel

import events.PlayerActionEvent

import filter.FilterFragment

import extensions.ValueUtils

import homecards.HomeCardsFragment

import org.json.JSONObject

import placeholder.EmptyFragment

import profile.ProfileFragment

import com.bumptech.glide.request.RequestOptions

import search.SearchBarFragment

import store.StoreFragment

import legacystore.LegacyStoreFragment

import com.bumptech.glide.request.target.SimpleTarget

import com.bumptech.glide.request.transition.Transition

class ParentHomeActivity : BaseHomeActivity(), BatchesFragment.Callback, TimeTableFragment.OnFragmentInteractionListener, ChatsListFragment.OnFragmentInteractionListener, SearchBarFragment.Listener, FilterFragment.Listener, ProfileFragment.Callback {

    /**
     * Assigned in onCreate before any other step; IconLoadTarget also reaches the bottom menu
     * through this field.
     */
    lateinit var binding: ActivityParentHomeBinding
    /**
     * Assigned in initViewModel; getHomeViewModel returns it, so any call before initViewModel
     * throws UninitializedPropertyAccessException.
     */
    lateinit var parentHomeViewModel: DrawerViewModel
    /**
     * Screen code of the tab to open once tabs exist, set by handleNotificationIntent or
     * handleBatchTabIndex; selectPendingTab compares it case-insensitively with BottomTabs.screen,
     * and a non-null value also makes setupViewPager check PARAM_BATCH_CODE.
     */
    var tabScreenName: String ?= null
    /**
     * Read from the notification JSON and passed to BatchesFragment.newInstance when the batches
     * page is created.
     */
    var batchCode: String ?= null
    /**
     * Set only for NEW_MESSAGE notifications and handed to ChatsListFragment.newInstance.
     */
    var message: DbMessage?=null
    /**
     * List index i is also the id of menu item i, which the navigation listener and badge code
     * rely on.
     */
    private var bottomTabs: ArrayList<BottomTabs>?= null
    /**
     * Last selected pager position; onPageSelected reads it before overwriting it so it can
     * restore the previous tab's unselected icon.
     */
    var selectedTabIndex = 0

    override fun refreshHomeData() {
        getHomeViewModel().refreshData()
    }

    override fun onDivertRefresh() {
        setupDivertRefreshCallbacks()
    }

    override fun getHomeViewModel(): DrawerViewModel {
        return parentHomeViewModel
    }

    override fun getHomeBinding(): ActivityParentHomeBinding {
        return binding
    }

    override fun getBottomTabsList(): ArrayList<BottomTabs>? {
        return bottomTabs
    }

    fun setBottomTabs(bottomTabs: ArrayList<BottomTabs>) {
        this.bottomTabs = bottomTabs
    }

    fun initViewModel() {
        // onCreate calls this before observeViewModel, which reaches the view model through
        // getHomeViewModel.
        parentHomeViewModel = ViewModelProvider(this, viewModelFactory)[DrawerViewModel::class.java]
        getActivityComponent().inject(this)
    }

    /**
     * Only onPageSelected does work; setupViewPager also calls it directly to replay selection for
     * a non-zero starting page.
     */
    val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(position: Int) {

        }

        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {
            bottomTabs?.let {
                // Runs before selectedTabIndex is updated, so it reloads the old tab's plain icon;
                // moving from tab 0 to tab 2 reloads bottomTabs[0].imageUrl into menu item 0.
                loadMenuIcon(it[selectedTabIndex].imageUrl, selectedTabIndex)
            }
            /**
             * refresh fragments on tab changed
             * */
            selectedTabIndex = position
            refreshFragments()
            onTabSwitched()
            // The cast requires every pager item to be a BaseFragment; any other type throws
            // ClassCastException here.
            val fragment = pagerAdapter.getItem(position) as BaseFragment
            // Every tab except a HomeCardsFragment page pauses the player through the application
            // rxBus.
            if (fragment !is HomeCardsFragment){
                (getActivityContext().applicationContext as ValmeraApplication).rxBus.send(
                    PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_PAUSE, null)
                )
            }
            // Hides the badge on the tab just opened, clearing a chat-message or highlight badge.
            setTabBadge(selectedTabIndex, false)
            // Opening the chats page also logs chat_icon_click with screen_name home and calls
            // openChat.
            if (fragment is ChatsListFragment) {
                fragment.onTabSelected()
                val props = hashMapOf<String, Any>()
                props["screen_name"] = "home"
                Analytics.logEvent("chat_icon_click", props, this@ParentHomeActivity)
                openChat()
            } else if (fragment is StudentDashboardFragment){
                fragment.onTabSelected()
                // These page types hide the FAB; any other page leaves it in its current state.
                binding.fabAction.hide()
            } else if (fragment is HomeCardsFragment) {
                binding.fabAction.hide()
            } else if (fragment is StoreFragment){
                binding.fabAction.hide()
            } else if (fragment is ProfileFragment){
                binding.fabAction.hide()
            } else if (fragment is LegacyStoreFragment){
                binding.fabAction.hide()
            }
            // Loads a page at most once per data state and only while it is attached to the
            // activity.
            if (!fragment.isDataLoaded() && fragment.isAdded) {
                fragment.loadData()
            }
        }

    }

    fun setupBottomTabs(bottomTabs: ArrayList<BottomTabs>?, subscriptionModel: FixedModel?) {
        // A null list returns without touching the pager or menu.
        bottomTabs ?: return
        setBottomTabs(bottomTabs)
        val menu = binding.bottomView.menu
        // Position of the tab in the list: used as the menu item id and as the StoreFragment flag.
        var counter = 0
        for (tab in bottomTabs) {
            // A fragment found by this lookup is reused; a new one is created by screen code only
            // when the lookup returns null.
            var fragment= ViewPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerHome.id, pagerAdapter.getTabPosition(tab.name))
            if (fragment  == null) {
                when (tab.screen) {
                    "SCREEN_BATCHES" -> {
                        fragment = BatchesFragment.newInstance(
                            batchCode, tabScreenName)
                    }
                    "SCREEN_PROFILE" -> {
                        fragment = ProfileFragment.newInstance(getHomeViewModel().getCurrentUser().id, "")
                    }
                    "SCREEN_TIMETABLE" -> {
                        fragment = TimeTableFragment.newInstance()
                    }
                    "SCREEN_REPORTS_TUTOR" -> {
                        fragment = StudentDashboardFragment.newInstance()
                    }
                    "SCREEN_STORE_OLD" -> {
                        fragment = LegacyStoreFragment.newInstance("")
                    }
                    "SCREEN_CHATS" -> {
                        fragment = ChatsListFragment.newInstance(message)
                    }
                    "SCREEN_STORE" -> {
                        // The second argument is true unless the store is the first tab.
                        fragment = StoreFragment.newInstance(tab.query, counter != 0)
                    }
                    "SCREEN_GROW" -> {
                        // Grow and home screens both use HomeCardsFragment and pass tab.screen so
                        // the fragment can tell them apart.
                        fragment = HomeCardsFragment.newInstance(tab.query, subscriptionModel, false, tab.screen)
                    }
                    "SCREEN_HOME" -> {
                        fragment = HomeCardsFragment.newInstance(tab.query, subscriptionModel, false, tab.screen)
                    }
                    else -> {
                        // Unknown screen codes still get a page, so pager positions stay in step
                        // with list indices.
                        fragment = EmptyFragment()
                    }
                }
            }
            fragment?.let { pagerAdapter.addFragment(it, tab.name) }
            // only the first five tabs get a bottom menu item
            if (menu.size() < 5) {
                // The item id is counter, so a menu item's id equals its tab's index in
                // bottomTabs.
                menu.add(0, counter, 0, tab.name)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

                // Right after the first add the menu size is 1, so tab 0 gets its selected image
                // and every later tab its plain one; with three tabs, item 0 loads
                // selectedImageUrl and items 1 and 2 load imageUrl.
                loadMenuIcon(if (menu.size() == 1) tab.selectedImageUrl else tab.imageUrl, counter)

                // The first child of the bottom view is its menu view, and its child at counter is
                // the item view just added, which receives the inflated new-badge layout when
                // isNew equals TriState.YES.value.
                val bottomNavigationMenuView = binding.bottomView.getChildAt(0) as BottomNavigationMenuView
                val tabItemView = bottomNavigationMenuView.getChildAt(counter)
                val itemView = tabItemView as BottomNavigationItemView
                if (tab.isNew == OnboardingUtils.TriState.YES.value) {
                    itemView.addView(LayoutInflater.from(this).inflate(R.layout.view_new_badge, bottomNavigationMenuView, false))
                }

                if (ValueUtils.isTrue(tab.isHighlighted))
                    showHighlightedTabBadge(tab)
            }
            counter++
        }
        binding.viewPagerHome.adapter = pagerAdapter
        // Setting the limit to the page count keeps every tab page alive when the user swipes away
        // from it.
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)

        // Listeners are registered only after the adapter holds every page.
        setupViewPager()

       // For these screens the same binding.fabAction.hide() call as in the page listener is made;
       // other screens are left unchanged.
       when (bottomTabs[binding.viewPagerHome.currentItem].screen){
            "SCREEN_PROFILE" -> binding.fabAction.hide()
            "SCREEN_STORE_OLD" -> binding.fabAction.hide()
            "SCREEN_STORE" -> binding.fabAction.hide()
            "SCREEN_GROW" -> binding.fabAction.hide()
            "SCREEN_HOME" -> binding.fabAction.hide()
        }

        try {
            // Loads the current page without checking isDataLoaded, which covers page 0 because
            // setupViewPager replays onPageSelected only for positions above 0; a non-BaseFragment
            // page returns quietly and exceptions are logged.
            val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as? BaseFragment ?: return
            if (fragment.isAdded)
                fragment.loadData()
        }catch (e:Exception){
            CommonUtils.logException(e)
        }
    }

    /**
     * Fetches the image as a 48-pixel bitmap and sets it on the menu item whose id is tabNo; if no
     * such item exists the result is dropped.
     */
    fun loadMenuIcon(imageUrl: String?, tabNo: Int){
        Glide.with(baseContext).applyDefaultRequestOptions(RequestOptions().override(48)).asBitmap().load(imageUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val menuItem = binding.bottomView.menu.findItem(tabNo)
                if (menuItem != null) {
                    menuItem.icon = BitmapDrawable(resources, resource)
                }
            }

            override fun onLoadFailed(placeholder: Drawable?) {
                super.onLoadFailed(placeholder)
                // retry the icon over http
                Glide.with(baseContext).asBitmap()
                    .load(if (!imageUrl.isNullOrBlank()) imageUrl?.replace("https://", "http://") else imageUrl)
                    .into(IconLoadTarget(activity = this@ParentHomeActivity, itemId = tabNo))
            }
        })
    }

    fun observeViewModel() {
        // Each observer is bound to this activity's lifecycle, so results arrive only while it is
        // started.
        getHomeViewModel().getBottomTabsLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    it.data?.data?.tabs?.let { tabs ->
                        if (ValueUtils.isGreaterThan(tabs.size, 5)) {
                            // More than five tabs are cut to the first five to match the five-item
                            // menu; seven tabs become tabs 0 to 4, copied into an ArrayList for
                            // setupBottomTabs.
                            val bottomTabsList = tabs.subList(0, 5)
                            setupBottomTabs(ArrayList(bottomTabsList), it.data?.data?.subscription)
                        } else {
                            setupBottomTabs(tabs, it.data?.data?.subscription)
                        }
                    }
                }
                ResourceStatus.ERROR -> hideLoading()
            }
        }
        getHomeViewModel().getBatchCodeLiveData().observe(this) {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    it.data?.run {
                        // The payload must be a decimal integer string; 0 opens the batch deeplink
                        // and any other value selects the home tab.
                        handleBatchTabIndex(Integer.parseInt(this))
                    }
                }
                ResourceStatus.ERROR -> hideLoading()
            }
        }
        getHomeViewModel().getOpenCategoryLiveData().observe(this) {
            // Only a true value opens the category screen; false or null is ignored.
            if (true == it) {
                openCategoryScreen()
            }
        }
        getHomeViewModel().getFeedbackLiveData().observe(this) {
            when (it.status) {
                // Only a SUCCESS result opens feedback; loading and error states are ignored.
                ResourceStatus.SUCCESS -> {
                    openFeedbackScreen()
                }
                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setupHome and the observers touch views.
        binding = ActivityParentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        setupHome()
        handleFreeResourceIntent()
        // Observing starts last, so tab data is applied after home setup and intent handling.
        observeViewModel()

    }

    /**
     * Destroy and pause both send the pause action; stop sends a separate stop action and resume
     * sends resume.
     */
    override fun onDestroy() {
        super.onDestroy()
        (getActivityContext().applicationContext as ValmeraApplication).rxBus.send(
            PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_PAUSE, null)
        )
    }

    override fun onPause() {
        super.onPause()
        (getActivityContext().applicationContext as ValmeraApplication).rxBus.send(
            PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_PAUSE, null)
        )
    }

    override fun onResume() {
        super.onResume()
        (getActivityContext().applicationContext as ValmeraApplication).rxBus.send(
            PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_RESUME, null)
        )
    }

    override fun onStop() {
        super.onStop()
        (getActivityContext().applicationContext as ValmeraApplication).rxBus.send(
            PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_STOP, null)
        )
    }
    fun setupViewPager() {
        // Registers the listener before the replay below so the page logic runs for the starting
        // page.
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        if (tabScreenName != null) {
            selectPendingTab()
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                intent.getStringExtra("PARAM_BATCH_CODE")?.let {
                    if (ValueUtils.isNotEmpty(it)) {
                        // The result comes back through getBatchCodeLiveData and on to
                        // handleBatchTabIndex.
                        parentHomeViewModel.checkBatchStatus(it)
                    }
                }
            }
        }
        binding.bottomView.setOnNavigationItemSelectedListener { menuItem ->
            binding.viewPagerHome.setCurrentItem(pagerAdapter.getTabPosition(bottomTabs?.get(menuItem.itemId)?.name), true)
            // The selected icon is found by matching the menu title to the tab name, not by the
            // item id.
            val bottomTab = bottomTabs?.firstOrNull { it.name == menuItem.title }
            if (bottomTab?.selectedImageUrl != null)
                loadMenuIcon(bottomTab.selectedImageUrl, menuItem.itemId)
            if (bottomTabs?.get(menuItem.itemId)?.screen == "SCREEN_STORE") {
                val props = hashMapOf<String, Any>()
                Analytics.logEvent("store_icon_click", props, this@ParentHomeActivity)
            }

            true
        }
        if (binding.viewPagerHome.currentItem > 0) {
            // Page 0 is covered by the direct load at the end of setupBottomTabs.
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        }
        if (bottomTabs?.get(binding.viewPagerHome.currentItem) != null) {
            // Works because menu item ids equal tab indices, so the page index is also an item id.
            binding.bottomView.setSelectedItemId(binding.viewPagerHome.currentItem)
        }
    }

    fun selectPendingTab() {
        // Posted to the pager's queue, so it runs after the current pass and reads tabScreenName
        // at that later time.
        binding.viewPagerHome.post {
            val pendingFragmentClassName = tabScreenName
            bottomTabs?.takeIf { it.isNotEmpty() }?.also { _ ->
                var selectedTabIndex = -1
                for (i in bottomTabs!!.indices) {
                    val tab = bottomTabs!![i]
                    // The first tab whose screen matches, ignoring case, wins; for example
                    // "screen_chats" matches a tab at index 3 with screen SCREEN_CHATS.
                    if (tab.screen != null && tab.screen!!.equals(pendingFragmentClassName, ignoreCase = true)) {
                        selectedTabIndex = i
                        break
                    }
                }
                // fall back to the old store tab when the new one is missing
                if(selectedTabIndex == -1 &&
                    pendingFragmentClassName.equals("SCREEN_STORE", ignoreCase = true)) {
                    // This loop has no break, so the last SCREEN_STORE_OLD tab is chosen.
                    for (i in bottomTabs!!.indices) {
                        val tab = bottomTabs!![i]
                        if (tab.screen != null && tab.screen!!.equals("SCREEN_STORE_OLD", ignoreCase = true)) {
                            selectedTabIndex = i
                        }
                    }
                }
                // Indices past the menu size are skipped; selecting an item runs the navigation
                // listener, which moves the pager.
                if (selectedTabIndex != -1 && selectedTabIndex < binding.bottomView.menu.size()) {
                    binding.bottomView.setSelectedItemId(selectedTabIndex)
                }
            } ?: CommonUtils.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
        }
    }

    fun setTabBadge(tabIndex: Int, show: Boolean){
        // Turns a menu position into its item id; badges are keyed by item id and always drawn
        // green.
        val itemView=binding.bottomView.menu.getItem(tabIndex).itemId
        binding.bottomView.getOrCreateBadge(itemView).setVisible(show)
        binding.bottomView.getOrCreateBadge(itemView).setBackgroundColor(Color.GREEN)
    }

    fun showHighlightedTabBadge(bottomTab: BottomTabs) {
        // The tab's list position doubles as its menu position; setupBottomTabs calls this only
        // for tabs in the first five, after setBottomTabs.
        val position = bottomTabs?.indexOf(bottomTab) ?: return
        val menu = binding.bottomView.menu
        val menuItem = menu.getItem(position)
        val badge = binding.bottomView.getOrCreateBadge(menuItem.itemId)
        badge.setVisible(true)
        badge.setBackgroundColor(Color.GREEN)
    }

    override fun onGlobalSocketEvent(chatEvent: GlobalSocketEvent) {
        super.onGlobalSocketEvent(chatEvent)
        chatEvent ?: return

        // Both checks ignore case; only a chat message event marks a tab.
        if (chatEvent.context?.equals("chat", true) == true &&
            chatEvent.type?.equals("message", true) == true) {
            val chatTabIndex = bottomTabs?.run { getTabIndex("SCREEN_CHATS", this) }
            // The badge is shown only when the chats tab exists and is not the selected tab.
            if (ValueUtils.isValid(chatTabIndex) && chatTabIndex != null && chatTabIndex != selectedTabIndex) {
                setTabBadge(chatTabIndex, true)
            }
        }
    }

    override fun handleNotificationIntent() {
        try {
            if (intent != null) {
                tabScreenName = intent.getStringExtra("PARAM_TAB_NAME")
                // An explicit PARAM_TAB_NAME wins and skips notification-type handling.
                if (ValueUtils.isNotEmpty(tabScreenName)) {
                    return
                }
                val type = intent.getStringExtra("type") ?: return
                when (type) {
                    OnboardingUtils.NotificationType.BATCH_ANNOUNCEMENT.value -> {
                        intent.getStringExtra("param_json_object")?.let {
                            // optString returns an empty string when batchCode is missing;
                            // malformed JSON throws and is caught below.
                            batchCode = JSONObject(it).optString("batchCode")
                        }
                        tabScreenName = "AnnouncementHistoryFragment"
                    }
                    OnboardingUtils.NotificationType.OFFLINE_PAY.value -> {
                        // Opens offline pay without choosing a tab.
                        openOfflinePay()
                    }
                    OnboardingUtils.NotificationType.BATCH_ATTENDANCE.value,
                    OnboardingUtils.NotificationType.CLASS_FEEDBACK.value -> {
                        intent.getStringExtra("param_json_object")?.let {
                            batchCode = JSONObject(it).optString("batchCode")
                        }
                        tabScreenName = StudentAttendanceFragment.TAG
                    }
                    OnboardingUtils.NotificationType.TEST_MARKS.value -> {
                        intent.getStringExtra("param_json_object")?.let {
                            batchCode = JSONObject(it).optString("batchCode")
                        }
                        tabScreenName = "BatchDetailsTestsFragment"
                    }
                    OnboardingUtils.NotificationType.BATCH_TEST.value -> {
                        intent.getStringExtra("param_json_object")?.let {
                            batchCode = JSONObject(it).optString("batchCode")
                        }
                        tabScreenName = "BatchDetailsTestsFragment"
                    }
                    OnboardingUtils.NotificationType.BATCH_TIMING.value -> {
                        intent.getStringExtra("param_json_object")?.let {
                            batchCode = JSONObject(it).optString("batchCode")
                        }
                        // Keeps the batch code but clears any pending tab, so no tab is selected.
                        tabScreenName = null
                    }
                    OnboardingUtils.NotificationType.NEW_MESSAGE.value -> {
                        message = intent.getParcelableExtra("param_message")
                        tabScreenName = OnboardingUtils.BottomNavTab.CHATS.value
                    }
                    OnboardingUtils.NotificationType.RESOURCE_ADDED.value -> {
                        intent.getStringExtra("param_json_object")?.let {
                            batchCode = JSONObject(it).optString("batchCode")
                        }
                        tabScreenName = "ResourcesFragment"
                    }
                }
            }
        } catch (e: Exception) {
            // Every failure in this method is only logged and printed, leaving the fields as
            // already set.
            Logger.log(ParentHomeActivity::class.java.simpleName, "Handle notification ERROR : ")
            e.printStackTrace()
        }
    }

    override fun onFabClicked() {
        try {
            val baseFragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem )
            // The batches page shows a warning toast, the chats page handles the click itself, and
            // any other page ignores it.
            if (baseFragment is BatchesFragment) {
                showToast(getString(R.string.label_warning_only_student_can_request_batch))
                return
            } else if (baseFragment is ChatsListFragment) {
                baseFragment.onFabClicked()
                return
            }
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }
    }

    fun handleBatchTabIndex(tabIndex: Int) {
        // 0 opens batch details through the deeplink; any other value opens the home tab through
        // selectPendingTab.
        if (tabIndex == 0) {
            openBatchDeeplink()
        } else {
            tabScreenName = "SCREEN_HOME"
            selectPendingTab()
        }
    }

    fun openBatchDeeplink() {
        val batchCode = this.intent.getStringExtra("PARAM_BATCH_CODE")
        var batchTabFrom = this.intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId = this.intent.getStringExtra("PARAM_VIDEO_ID")

        // A null or empty tab name falls back to OVERVIEW.
        batchTabFrom = if ((batchTabFrom != null) && (batchTabFrom.isNotEmpty())) {
            batchTabFrom
        } else {
            "OVERVIEW"
        }

        // Without a batch code no deeplink is opened; videoId may be null.
        if (ValueUtils.isNotEmpty(batchCode)) {
            val deeplinkModel = DeeplinkModel().apply {
                screen = "SCREEN_BATCH_DETAILS"
                paramOne = batchCode ?: ""
                paramTwo = batchTabFrom
                paramThree = videoId
            }
            DeeplinkNavigator.openDeeplink(this@ParentHomeActivity, deeplinkModel, null)
        }
    }

    /**  Refreshes the fragments in the view pager
     *  ChatsListFragment - refresh
     *  TimeTableFragment - refresh
     *  BatchesFragment - do nothing
     *  */

    override fun refreshFragments() {
        // onPageSelected calls this on every page change, so every chats and timetable page in the
        // adapter refreshes, not only the one shown.
        val count = pagerAdapter.count
        for (i in 0 until count) {
            val fragment = pagerAdapter.getItem(i)
            if (fragment !is BatchesFragment) {
                if (fragment is ChatsListFragment)
                    fragment.refresh()
                else if (fragment is TimeTableFragment) {
                    fragment.onEmptyHook()
                }
            }
        }
    }

    fun openCategoryScreen() {
        // The application flag is cleared before starting the screen, so a repeated emission does
        // not open it again.
        if ((application as ValmeraApplication).isCategoryPending) {
            (application as ValmeraApplication).isCategoryPending = false
            startActivity(Intent(getActivityContext(), CategoryActivity::class.java))
        }
    }

    fun handleFreeResourceIntent() {
        intent.getStringExtra("PARAM_ACTIVITY_NAME")?.run {
            // Matches SCREEN_MATERIAL ignoring case and opens free resources with the tab name and
            // video id extras, either of which may be null.
            if(this.equals("SCREEN_MATERIAL", true)){
                FreeResourcesActivity.start(this@ParentHomeActivity, intent.getStringExtra("PARAM_TAB_NAME"), intent.getStringExtra("PARAM_VIDEO_ID"))
            }

        }
    }

    fun openFeedbackScreen(){
        // Cleared before launching for the same one-shot reason as the category screen.
        if((application as ValmeraApplication).isFeedbackPending){
            (application as ValmeraApplication).isFeedbackPending = false
            startActivity(Intent(getActivityContext(), FeedbackActivity::class.java))
        }
    }

    override fun onSearch(name: String) {
        // Search text reaches only a ProfileFragment page; other pages ignore it.
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is ProfileFragment)
            fragment.searchStudents(name)
    }

    override fun isChatTabSelected(): Boolean {
        // Compares with true so the nullable result becomes a plain Boolean: true only when the
        // current page is the chats page.
        return true == (pagerAdapter.getItem(binding.viewPagerHome.currentItem)
                as BaseFragment)?.let { fragment -> fragment is ChatsListFragment }
    }

    override fun onSearchAllStudents(searchForAllStudents: Boolean) {
        // The flag is forwarded only when the current page is a ProfileFragment.
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is ProfileFragment) {
            fragment.setSearchForAllStudents(searchForAllStudents)
        }
    }

}
