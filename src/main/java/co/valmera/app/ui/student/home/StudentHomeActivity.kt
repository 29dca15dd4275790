/*
 * Hosts the student home screen. It builds a bottom navigation bar and a ViewPager of pages from a
 * tabs response, which either arrives as JSON in the intent or is fetched by the view model. It
 * also routes notification and intent extras to a tab, shows a dismissable sticky course card, and
 * runs a checkout chain: onCheckoutDeeplink, then coupon apply or gateway fetch, then
 * showPaymentMethods, submitPayment, cart creation, launchOnlinePay and finally paymentLauncher.
 * The steps are linked by LiveData observers in observeViewModel and share mutable fields such as
 * courseCardModel, redemptionId, paramThree, paramFive, cart and pendingDeeplink. Bottom menu item
 * ids are tab indices, and at most five tabs are shown.
 */
package co.valmera.app.ui.student.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import adapters.ViewPagerAdapter

import analytics.Analytics

import batches.BatchesFragment

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonDataModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.valmera.app.data.model.dynamiccards.revampModels.RecentCourseInfoCardModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.appSharability.data.AnalyticsEventData
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import co.valmera.app.utils.AvatarLoader
import co.valmera.app.utils.OnboardingUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView

import com.google.gson.Gson

import resource.ApiErrorResource
import co.valmera.app.ui.base.BaseFragment

import databinding.ActivityStudentHomeBinding

import dialoglisteners.EditTextDialogListener

import dialogs.EditTextDialog

import events.PaymentCompletedEvent
import events.PlayerActionEvent

import funnel.FunnelEvent

import co.valmera.app.utils.CommonUtils
import helpers.DeeplinkNavigator
import logging.Logger

import home.CheckoutListener
import homecards.HomeCardsFragment
import home.HomeActionListener

import legacystore.LegacyStoreFragment

import listing.ListingFragment

import options.OptionsFragment

import org.json.JSONObject

import payment.PaymentMethodBottomSheet

import placeholder.EmptyFragment

import profile.ProfileFragment

import rebus.permissionutils.PermissionEnum

import share.ShareCallback

import sharing.AppSharingDialog

import store.StoreFragment

import tracking.EventTracker

import extensions.ValueUtils

import viewmodel.DrawerViewModel

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Student home activity that receives callbacks from its tab pages, dialogs and payment sheet. The
 * tab index doubles as the bottom menu item id, and the ViewPager position is looked up by tab
 * name through the pager adapter.
 */
class StudentHomeActivity :
        BaseHomeActivity(),
        BatchesFragment.Callback,
        TimeTableFragment.OnFragmentInteractionListener,
        ChatsListFragment.OnFragmentInteractionListener,
        OptionsFragment.Callback,
        ListingFragment.Callback,
        ProfileFragment.Callback,
        ShareCallback,
        HomeActionListener,
        CheckoutListener {

    /**
     * Assigned in onCreate before anything else touches views; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityStudentHomeBinding
    /**
     * Assigned in initViewModel. The annotation makes the JVM getter studentViewModel instead of
     * getViewModel.
     */
    @get:JvmName("studentViewModel") lateinit var viewModel: DrawerViewModel
    /**
     * Filled by parsing a deeplink's paramFour JSON in showStickyCard and onCheckoutDeeplink; each
     * later parse overwrites it. Analytics, coupon release, cart creation and the online pay
     * intent all read from it.
     */
    var courseCardModel: RecentCourseInfoCardModel? = null

    /**
     * Set by setupTabs to the list that was actually shown, trimmed to five by applyTabsResponse;
     * a tab's index here is its bottom menu item id.
     */
    var bottomTabs: ArrayList<BottomTabs>? = null
    /**
     * Reset to null at each checkout start and filled from a successful coupon apply;
     * showPaymentMethods refuses to continue when a coupon code exists but this is still empty.
     */
    var redemptionId: String? = null
    /**
     * Tracks the last selected page position; onPageSelected reads the old value to restore that
     * tab's icon before overwriting it.
     */
    var selectedTabIndex: Int = 0
    var batchCode: String? = null
    /**
     * Screen name matched case-insensitively against each tab's screen in selectTabForScreen; it
     * is also handed to BatchesFragment, which may receive fragment tags set by
     * handleNotificationIntent.
     */
    var targetScreen: String? = null
    /**
     * Copied from the PAYMENT_CHECKOUT deeplink; clearCouponParams passes it to releaseCoupon.
     */
    var paramFive: String? = null
    /**
     * Copied from the PAYMENT_CHECKOUT deeplink; it is the first argument to createCart.
     */
    var paramThree: String? = null
    /**
     * Whether a sticky card is loaded; even when true the card stays hidden while the batches page
     * is selected.
     */
    var stickyCardVisible: Boolean = false
    /**
     * Fallback destination opened by handlePaymentError when checkout fails or is aborted.
     */
    var pendingDeeplink: DeeplinkModel? = null
    /**
     * Kept so the coupon-apply success path can call fetchPaymentGateways with the same deeplink
     * afterwards.
     */
    var paymentDeeplink: DeeplinkModel? = null
    /**
     * Last cart from cartLiveData; its completeUrl and errorUrl decide where paymentLauncher sends
     * the user.
     */
    var cart: DataCart? = null
    var chatMessage: DbMessage? = null
    /**
     * Funnel action label sent with the store funnel event; handleIntentExtras sets it back to
     * "default" when the intent has none or an empty one.
     */
    var lastFunnelAction: String? = "default"

    // Payment Handling using modern Activity Result API
    val paymentLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val model = DeeplinkModel()
                model.screen = "COURSE_OVERVIEW_WEBVIEW"
                // Success also hides the sticky card, because the course shown there has just been
                // paid for.
                if (result.resultCode == RESULT_OK) {
                    (getActivityContext().applicationContext as ValmeraApplication).rxBus
                            .send(PaymentCompletedEvent())
                    binding.layoutStickyCard.cardStickyCourse.visibility = View.GONE
                    stickyCardVisible = false
                    val paymentId = result.data?.getStringExtra("PARAM_RAZORPAY_ID")
                    // The payment id is appended as an extra query parameter, so completeUrl is
                    // expected to already hold a query; for example "done?order=9" with id "p1"
                    // becomes "done?order=9&gatewayPaymentId=p1".
                    model.paramOne = "${cart?.completeUrl}&gatewayPaymentId=$paymentId"
                    DeeplinkNavigator.openDeeplink(this, model, null)
                } else if (result.resultCode == RESULT_CANCELED) {
                    (getActivityContext().applicationContext as ValmeraApplication).rxBus
                            .send(PaymentCompletedEvent())
                    // On cancel the web view is pointed at the cart's error page instead.
                    model.paramOne = cart?.errorUrl
                    DeeplinkNavigator.openDeeplink(this, model, null)
                }
            }

    /**
     * These overrides expose this activity's binding, view model, tabs and organization data to
     * BaseHomeActivity.
     */
    override fun getHomeBinding(): ActivityStudentHomeBinding = binding

    override fun getHomeViewModel(): DrawerViewModel = viewModel

    override fun getBottomTabsList(): ArrayList<BottomTabs>? = bottomTabs

    override fun getOrganizationDetails(): OrganizationDetails = viewModel.getOrganizationDetails()

    /**
     * Spreads the vararg back into the view model call unchanged.
     */
    override fun checkPermissions(vararg permissions: String): Array<PermissionEnum> =
            viewModel.checkPermissions(*permissions)

    override fun onRetry() {
        retryLoading()
    }

    /**
     * No extra back handling is added on top of the base activity.
     */
    override fun onBackPressedHook() {}

    /**
     * Refreshes only the visible page, and only when it is a batches or chats page. Any exception,
     * such as the adapter lacking that position, is logged instead of crashing.
     */
    override fun onTabRefresh() {
        try {
            var map = HashMap<String, Any?>()
            val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
            when (fragment) {
                is BatchesFragment -> {
                    map["fromScreen"] = "BATCHES"
                    fragment.refresh()
                }
                is ChatsListFragment -> {
                    map["fromScreen"] = "CHAT"
                    fragment.refresh()
                }
            }
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }
    }

    /**
     * Notifies every chats and timetable page in the adapter, not just the selected one;
     * onPageSelected calls this on each page change.
     */
    override fun refreshFragments() {
        for (index in 0 until pagerAdapter.count) {
            val fragment = pagerAdapter.getItem(index)
            if (fragment is ChatsListFragment) {
                fragment.onTabChanged()
            } else if (fragment is TimeTableFragment) {
                fragment.onTabChanged()
            }
        }
    }

    /**
     * Receives toolbar items from toolbarItemsLiveData; it currently performs no work.
     */
    fun onToolbarItems(toolbarItems: ArrayList<ToolbarItem>) {}

    /**
     * A serialized BottomTabsResponse in the intent is applied directly without a network call;
     * otherwise fetchBottomTabs runs and its result arrives through bottomTabsLiveData.
     */
    override fun handleHomeTabsIntent() {
        if (intent.hasExtra("PARAM_IS_HOME_TABS_RESPONSE")) {
            if (!isLoading()) {
                showLoading()
            }
            val response =
                    Gson()
                            .fromJson(
                                    intent.getStringExtra("PARAM_IS_HOME_TABS_RESPONSE"),
                                    BottomTabsResponse::class.java
                            )
            // Stores -1 when the response has no data or no reviewer flag.
            viewModel.dataManager.setIsReviewer(response.data?.isReviewer ?: -1)
            applyTabsResponse(response)
            // Clears the application-wide refresh counter once tabs were taken from the intent.
            if (ValmeraApplication.homeTabsRefreshCount > 0) {
                ValmeraApplication.homeTabsRefreshCount = 0
            }
        } else {
            viewModel.fetchBottomTabs()
        }
    }

    /**
     * Only onPageSelected does work: it restores icons, clears badges, sets the sticky card and
     * FAB state, and lazily loads the page.
     */
    val pageChangeListener =
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}

                @SuppressLint("RestrictedApi")
                override fun onPageSelected(position: Int) {
                    bottomTabs?.let { setupTabIcon(it[selectedTabIndex].imageUrl, selectedTabIndex) }
                    selectedTabIndex = position
                    refreshFragments()
                    onTabSwitched()
                    val fragment = pagerAdapter.getItem(position) as BaseFragment
                    val isClassroomFragment = fragment is HomeCardsFragment
                    // Any page other than HomeCardsFragment pauses playback through the app bus.
                    if (!isClassroomFragment) {
                        (getActivityContext().applicationContext as ValmeraApplication).rxBus
                                .send(PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_PAUSE, null))
                    }
                    // Hides the badge of the newly selected tab, for example the unread badge set
                    // on the chats tab by onGlobalSocketEvent.
                    setupTabBadge(selectedTabIndex, false)
                    // The card shows only when one is loaded and the page is not batches; for
                    // example, stickyCardVisible true on the chats page gives VISIBLE.
                    binding.layoutStickyCard.cardStickyCourse.visibility =
                            ValueUtils.toVisibility(stickyCardVisible && fragment !is BatchesFragment)

                    // Picks the FAB state per page type. Batches shows it unless
                    // dataManager.fabHidden is true, the other listed pages hide it, and unlisted
                    // page types leave it unchanged.
                    when (fragment) {
                        is BatchesFragment -> {
                            if (ValueUtils.isTrue(getHomeViewModel().dataManager.fabHidden)) {
                                binding.fab.hide()
                            } else {
                                binding.fab.show()
                            }
                        }
                        is ChatsListFragment -> {
                            // Selecting chats also logs chat_icon_click with screen_name home and
                            // calls openChat from the base activity.
                            fragment.onTabSelected()
                            binding.fab.hide()
                            val bundle = HashMap<String, Any?>()
                            bundle["screen_name"] = "home"
                            Analytics.logEvent("chat_icon_click", bundle, this@StudentHomeActivity)
                            openChat()
                        }
                        is StudentDashboardFragment -> {
                            fragment.onTabSelected()
                            binding.fab.hide()
                        }
                        else -> {
                            if (isClassroomFragment) {
                                binding.fab.hide()
                            } else if (fragment is StoreFragment) {
                                binding.fab.hide()
                            } else if (fragment is ProfileFragment) {
                                binding.fab.hide()
                            } else if (fragment is LegacyStoreFragment) {
                                binding.fab.hide()
                            }
                        }
                    }

                    // Lazy load: a page fetches only on its first selection, and only once it is
                    // attached, because loadData on a detached fragment has no view to fill.
                    if (!fragment.isDataLoaded()) {
                        if (fragment.isAdded) {
                            fragment.loadData()
                        }
                    }
                }
            }

    /**
     * Wires the pager listener and the bottom bar. When a target screen is set, it jumps to that
     * tab and checks the intent's batch code. It is called once from setupTabs after the adapter
     * is attached.
     */
    fun setupPagerAndNav() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        if (targetScreen != null) {
            // Batch code checking happens only when targetScreen is set; the result returns
            // through batchCodeLiveData to handleBatchCodeResult.
            selectTabForScreen()
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                if (ValueUtils.isNotEmpty(batchCode)) {
                    getHomeViewModel().checkBatchStatus(batchCode)
                }
            }
        }

        // The menu item id indexes bottomTabs, and the pager position is then looked up by tab
        // name, so pager order and menu order need not match.
        binding.bottomView.setOnNavigationItemSelectedListener { menuItem ->
            binding.viewPagerHome.setCurrentItem(
                    pagerAdapter.getTabPosition(bottomTabs?.get(menuItem.itemId)?.name),
                    true
            )
            // The selected icon is found by matching the menu title to a tab name; when names
            // repeat, the first match wins.
            bottomTabs?.firstOrNull { it.name == menuItem.title }?.selectedImageUrl?.let {
                setupTabIcon(it, menuItem.itemId)
            }
            val screenName = bottomTabs?.get(menuItem.itemId)?.screen
            // The store tab sends three events: the tracker's visited_store, a STORE_OVERVIEW
            // funnel event carrying lastFunnelAction, and store_icon_click with an empty bundle.
            if (screenName == "SCREEN_STORE") {
                trackStoreVisit("visited_store")
                getHomeViewModel()
                        .logFunnelEvent(
                                FunnelEvent.STORE_OVERVIEW.eventId,
                                null,
                                null,
                                null,
                                lastFunnelAction,
                        )
                val bundle = HashMap<String, Any>()
                Analytics.logEvent("store_icon_click", bundle, this@StudentHomeActivity)
            }
            // Returning true lets the bottom bar mark the item as selected.
            true
        }

        // The pager does not fire onPageSelected for the page it already shows, so the selection
        // logic is run by hand when that page is past 0; page 0 is covered by the loadData call at
        // the end of setupTabs.
        if (binding.viewPagerHome.currentItem > 0) pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        // Setting selectedItemId runs the item-selected listener above, which moves the pager to
        // the matching tab.
        binding.bottomView.selectedItemId = selectedTabIndex
    }

    /**
     * Builds one page per tab and a menu item for each of the first five. It reuses fragments the
     * FragmentManager still holds for the pager's id and position, such as after recreation, and
     * creates new ones otherwise. It then attaches the adapter, wires navigation, sets the FAB and
     * loads the first page.
     */
    fun setupTabs(
            tabs: ArrayList<BottomTabs>,
            subscriptionData: FixedModel?,
    ) {
        bottomTabs = tabs
        val tabMenu = binding.bottomView.menu
        tabs.forEachIndexed { index, tab ->
            var fragment: Fragment? =
                    ViewPagerAdapter.findFragment(
                            this.supportFragmentManager,
                            binding.viewPagerHome.id,
                            pagerAdapter.getTabPosition(tab.name)
                    )
            if (fragment == null) {
                // Chooses the page by the tab's screen string, and unknown screens get
                // EmptyFragment. StoreFragment's flag is true whenever the store is not the first
                // tab, and GROW and HOME share HomeCardsFragment but receive their own screen
                // value.
                fragment = when (tab.screen) {
                    "SCREEN_BATCHES" -> BatchesFragment.newInstance(batchCode, targetScreen)
                    "SCREEN_PROFILE" -> ProfileFragment.newInstance(viewModel.currentUser.id, "")
                    "SCREEN_TIMETABLE" -> TimeTableFragment.newInstance()
                    "SCREEN_REPORTS" -> StudentDashboardFragment.newInstance()
                    "SCREEN_STORE_OLD" -> LegacyStoreFragment.newInstance("")
                    "SCREEN_CHATS" -> ChatsListFragment.newInstance(chatMessage)
                    "SCREEN_STORE" -> StoreFragment.newInstance(tab.query, index != 0)
                    "SCREEN_GROW" -> HomeCardsFragment.newInstance(tab.query, subscriptionData, false, tab.screen)
                    "SCREEN_HOME" -> HomeCardsFragment.newInstance(tab.query, subscriptionData, false, tab.screen)
                    else -> EmptyFragment()
                }
            }

            pagerAdapter.addFragment(fragment, tab.name)
            // BottomNavigationView accepts at most five items, so later tabs still get pager pages
            // but no menu item.
            if (tabMenu.size() < 5) {
                tabMenu.add(Menu.NONE, index, Menu.NONE, tab.name).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                // Only the first item added starts with its selected icon; right after index 0 is
                // added the menu size is 1, so it gets selectedImageUrl and every later tab gets
                // imageUrl.
                setupTabIcon(if (tabMenu.size() == 1) tab.selectedImageUrl else tab.imageUrl, index)

                // Add 'NEW' badge if applicable
                val menuView = binding.bottomView.getChildAt(0) as? BottomNavigationMenuView
                // The NEW badge view is placed into the item view at the same child index as the
                // menu id.
                if (tab.isNew == OnboardingUtils.TriState.YES.value) {
                    val badgeView = LayoutInflater.from(this).inflate(R.layout.view_new_badge, menuView, false)
                    (menuView?.getChildAt(index) as? BottomNavigationItemView)?.addView(badgeView)
                }

                // If the tab is marked as highlighted, apply the highlight effect
                if (ValueUtils.isTrue(tab.isHighlighted)) {
                    highlightTab(tab)
                }
            }
        }

        // Setting the offscreen limit to the page count keeps every page alive, so the instances
        // that getItem returns stay attached; with 5 tabs the limit is 5.
        binding.viewPagerHome.adapter = pagerAdapter
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)
        setupPagerAndNav()

        // Sets the FAB for the initial page here, because onPageSelected is not fired for it.
        val isBatchScreen =
                bottomTabs?.get(binding.viewPagerHome.currentItem)?.screen == "SCREEN_BATCHES"
        if (isBatchScreen) {
            if (ValueUtils.isTrue(getHomeViewModel().dataManager.fabHidden)) {
                binding.fab.hide()
            } else {
                binding.fab.show()
            }
        }

        // Loads the initial page directly; any failure is logged so tab setup still finishes.
        try {
            pagerAdapter.getItem(binding.viewPagerHome.currentItem).let { if (it is BaseFragment) it.loadData() }
        } catch (ex: Exception) {
            CommonUtils.logException(ex)
        }
    }

    /**
     * Reads routing hints from the launch intent. An explicit PARAM_TAB_NAME wins and returns at
     * once. Otherwise the notification type and its JSON payload pick a batch code and a target
     * fragment tag, and unknown types change nothing.
     */
    override fun handleNotificationIntent() {
        try {
            if (intent != null) {
                // For example, PARAM_TAB_NAME "SCREEN_STORE" sets targetScreen and skips all
                // notification parsing.
                targetScreen = intent.getStringExtra("PARAM_TAB_NAME")
                if (ValueUtils.isNotEmpty(targetScreen)) {
                    return
                }

                val notificationType = intent.getStringExtra("type")
                val notificationData = intent.getStringExtra("param_json_object")

                // Both the type and the payload are required; if either is missing, no routing
                // state is changed.
                if (notificationType != null && notificationData != null) {
                    when (notificationType) {
                        OnboardingUtils.NotificationType.BATCH_ANNOUNCEMENT.value -> {
                            // optString yields an empty string when the payload lacks batchCode,
                            // and malformed JSON throws into the catch below.
                            batchCode = JSONObject(notificationData).optString("batchCode")
                            targetScreen = "AnnouncementHistoryFragment"
                        }
                        OnboardingUtils.NotificationType.OFFLINE_PAY.value -> {
                            // Offline pay opens its screen immediately instead of routing to a
                            // tab.
                            openOfflinePay()
                        }
                        OnboardingUtils.NotificationType.TEST_MARKS.value -> {
                            batchCode = JSONObject(notificationData).optString("batchCode")
                            targetScreen = "BatchDetailsTestsFragment"
                        }
                        OnboardingUtils.NotificationType.BATCH_TEST.value -> {
                            batchCode = JSONObject(notificationData).optString("batchCode")
                            targetScreen = "BatchDetailsTestsFragment"
                        }
                        OnboardingUtils.NotificationType.BATCH_ATTENDANCE.value,
                        OnboardingUtils.NotificationType.CLASS_FEEDBACK.value -> {
                            batchCode = JSONObject(notificationData).optString("batchCode")
                            targetScreen = StudentAttendanceFragment.TAG
                        }
                        OnboardingUtils.NotificationType.BATCH_TIMING.value -> {
                            batchCode = JSONObject(notificationData).optString("batchCode")
                            // Batch timing keeps the batch code but clears the target, so
                            // setupPagerAndNav neither jumps to a tab nor checks the batch.
                            targetScreen = null
                        }
                        OnboardingUtils.NotificationType.RESOURCE_ADDED.value -> {
                            batchCode = JSONObject(notificationData).optString("batchCode")
                            targetScreen = "ResourcesFragment"
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.log(StudentHomeActivity::class.java.simpleName, "Handle notification ERROR : ")
            e.printStackTrace()
        }
    }

    /**
     * Index is the menu position; getOrCreateBadge creates the badge on first use, and it is shown
     * or hidden by the action flag and coloured green.
     */
    fun setupTabBadge(index: Int, action: Boolean) {
        val menuItemId = binding.bottomView.menu.getItem(index).itemId
        binding.bottomView.getOrCreateBadge(menuItemId).setVisible(action)
        binding.bottomView.getOrCreateBadge(menuItemId).setBackgroundColor(Color.GREEN)
    }

    /**
     * Loads the icon bitmap with Glide at a 48 px override and assigns it to the menu item whose
     * id is itemId; a null url leaves the current icon. On failure a second request goes through
     * FallbackIconTarget.
     */
    fun setupTabIcon(url: String?, itemId: Int) {
        if (url == null) return
        Glide.with(baseContext)
                .applyDefaultRequestOptions(RequestOptions().override(48))
                .asBitmap()
                .load(url)
                .into(
                        object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // findItem returns null when no menu item has this id, and the
                                // icon is then skipped.
                                val menuItem = binding.bottomView.menu.findItem(itemId)
                                menuItem?.icon = BitmapDrawable(resources, resource)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                // Retry the icon over http when the https load fails
                                Glide.with(baseContext)
                                        .asBitmap()
                                        .load(url.replace("https://", "http://"))
                                        .into(FallbackIconTarget(this@StudentHomeActivity, itemId))
                            }
                        }
                )
    }

    /**
     * Handles the retry load; only success is overridden, so a second failure leaves the existing
     * icon. It keeps a reference to the activity to reach its menu and resources.
     */
    class FallbackIconTarget(
            private val activity: StudentHomeActivity,
            private val itemId: Int
    ) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val menuItem = activity.binding.bottomView.menu.findItem(itemId)
            menuItem?.icon = BitmapDrawable(activity.resources, resource)
        }
    }

    /**
     * Tapping the card body logs course_overview_sticky_card and opens the primary CTA deeplink; a
     * card without one does nothing.
     */
    private fun onStickyCardClick(cardData: CardResponseModel) {
        cardData.cta?.deeplink?.let {
            sendStickyCardEvent("course_overview_sticky_card")
            DeeplinkNavigator.openDeeplink(this, it, null)
        }
    }

    /**
     * Builds the analytics map from courseCardModel, turning every value into a string so missing
     * fields appear as "null". For example, courseList [12] gives course_id "12". coupon_code is
     * added only when a coupon is applied, and any failure is logged.
     */
    fun sendStickyCardEvent(eventName: String) {
        try {
            val map = HashMap<String, Any?>()
            if (ValueUtils.isGreaterThan(courseCardModel?.courseList?.size, 0)) {
                map["course_id"] = courseCardModel?.courseList?.get(0).toString()
            }
            map["course_name"] = courseCardModel?.courseName.toString()
            map["course_price"] = courseCardModel?.currentAmount.toString()
            map["has_coupon"] = ValueUtils.isTrue(courseCardModel?.isCouponApplied).toString()
            if (ValueUtils.isTrue(courseCardModel?.isCouponApplied)) {
                map["coupon_code"] = courseCardModel?.couponCode.toString()
            }
            map["is_installment"] =
                    ValueUtils.isTrue(courseCardModel?.installmentId).toString()
            map["screen_name"] = "sticky_card".lowercase(Locale.ROOT)
            Analytics.logEvent(eventName, map, this)
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }
    }

    /**
     * Buy now prefers the second CTA and starts checkout with the primary CTA deeplink as the
     * fallback pendingDeeplink. The return skips the card-tap path, which runs only when there is
     * no second CTA.
     */
    private fun onStickyBuyNowClick(cardData: CardResponseModel) {
        cardData.cta2?.deeplink?.let { deeplink ->
            sendStickyCardEvent("course_sticky_card_buy_now_click")
            onCheckoutDeeplink(cardData.cta?.deeplink, deeplink)
            return
        }
        cardData.cta?.deeplink?.let {
            sendStickyCardEvent("course_overview_sticky_card")
            DeeplinkNavigator.openDeeplink(this, it, null)
        }
    }

    /**
     * The view model performs the dismissal, and dismissStickyCardLiveData hides the card when it
     * succeeds.
     */
    private fun onStickyCloseClick() {
        viewModel.dismissStickyCard()
    }

    /**
     * A null model or card leaves the current card untouched. Otherwise it parses course details
     * from the second CTA's paramFour, marks the card visible, fills title, image, emblem and CTA
     * with fallback colours, and rebinds the click listeners.
     */
    fun showStickyCard(model: DynamicCardCommonDataModel?) {
        val card = model?.card ?: return
        try {
            courseCardModel =
                    Gson().fromJson(
                            card.cta2?.deeplink?.paramFour,
                            RecentCourseInfoCardModel::class.java
                    )
            // Gson returns null for a null JSON string, so courseCardModel can be null and then no
            // title fallback is applied; a malformed string is caught below and the card is still
            // drawn.
            if (courseCardModel?.courseName.isNullOrEmpty()) {
                courseCardModel?.courseName = card.title
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        stickyCardVisible = true
        binding.layoutStickyCard.cardStickyCourse.visibility = View.VISIBLE
        // Draws the card almost fully opaque.
        binding.layoutStickyCard.cardStickyCourse.alpha = 0.97f

        // The card background uses the model colour with "#E5E5E5" passed as the fallback.
        AvatarLoader.setBackgroundColor(binding.layoutStickyCard.cardStickyCourse, model.bgColor, "#E5E5E5")
        binding.layoutStickyCard.tvTitle.text = card.title
        AvatarLoader.setTextColor(
                binding.layoutStickyCard.tvTitle,
                card.titleColor,
                AvatarLoader.getColor(this, R.color.white)
        )
        AvatarLoader.loadImage(
                binding.layoutStickyCard.ivCourse,
                card.imageUrl,
                R.drawable.course_placeholder
        )

        card.emblem1?.let {
            binding.layoutStickyCard.tvEmblem.text = it.text
            AvatarLoader.setTextColor(
                    binding.layoutStickyCard.tvEmblem,
                    it.color,
                    AvatarLoader.getColor(
                            this,
                            R.color.color_3C4852
                    )
            )
        }

        // The buy button is shown only when the card has a second CTA.
        binding.layoutStickyCard.tvCta.visibility = ValueUtils.toVisibility(card.cta2 != null)
        card.cta2?.let {
            binding.layoutStickyCard.tvCta.text = it.text
            AvatarLoader.setTextColor(
                    binding.layoutStickyCard.tvCta,
                    it.color,
                    AvatarLoader.getColor(
                            this,
                            R.color.white
                    )
            )
            AvatarLoader.setDrawableColor(
                    CommonUtils.getDrawable(R.drawable.shape_rectangle_filled_primary_r4, this),
                    binding.layoutStickyCard.tvCta,
                    it.bgColor,
                    AvatarLoader.getColor(
                            this,
                            R.color.colorPrimary
                    )
            )
        }

        // Listeners are set again on every call so they capture the newest card.
        binding.layoutStickyCard.tvCta.setOnClickListener { onStickyBuyNowClick(card) }
        binding.layoutStickyCard.cardStickyCourse.setOnClickListener { onStickyCardClick(card) }
        binding.layoutStickyCard.ivClose.setOnClickListener { onStickyCloseClick() }
    }

    /**
     * True when the visible page is the chats list.
     */
    override fun isChatTabSelected(): Boolean =
            pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment is ChatsListFragment

    /**
     * Stores the list as a JSON array string under "packages" in the private "blocked_packages"
     * preferences; for example, ["a.b","c.d"] is saved as that text. apply() writes
     * asynchronously.
     */
    override fun saveBlockedPackages(list: ArrayList<String>) {
        val sharedPreferences = getSharedPreferences("blocked_packages", MODE_PRIVATE)
        val packagesJson = Gson().toJson(list)
        sharedPreferences.edit().putString("packages", packagesJson).apply()
    }

    /**
     * Only the "visited_store" name is forwarded to the tracker; any other value is ignored.
     */
    fun trackStoreVisit(eventName: String?) {
        if (eventName == "visited_store") {
            EventTracker.track(this, "visited_store", null)
        }
    }

    /**
     * Acts on one-off intent extras. It opens the batch code dialog prefilled with the given code,
     * normalizes the funnel action, and starts FreeResourcesActivity when the activity name is
     * SCREEN_MATERIAL in any case, passing on the tab name and video id.
     */
    fun handleIntentExtras() {
        if (intent.hasExtra("OPEN_BATCH_REQUEST")) {
            try {
                showBatchCodeDialog(intent.getStringExtra("OPEN_BATCH_REQUEST"))
            } catch (exception: Exception) {
                CommonUtils.logException(exception)
            }
        }

        val activityName = intent.getStringExtra("PARAM_ACTIVITY_NAME")

        lastFunnelAction = intent.getStringExtra("LAST_FUNNEL_ACTION")
        if (lastFunnelAction.isNullOrEmpty()) {
            lastFunnelAction = "default"
        }

        if (activityName != null &&
                        activityName.equals(
                                "SCREEN_MATERIAL",
                                ignoreCase = true
                        )
        ) {
            FreeResourcesActivity.start(
                    this,
                    intent.getStringExtra("PARAM_TAB_NAME"),
                    intent.getStringExtra("PARAM_VIDEO_ID"),
            )
        }
    }

    /**
     * Subscribes to every view model stream with this activity as owner. Most follow the same
     * pattern: LOADING shows the loader unless it is already showing, and SUCCESS and ERROR hide
     * it before acting.
     */
    fun observeViewModel() {
        viewModel.bottomTabsLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    if (!isLoading()) {
                        showLoading()
                    }
                }
                // applyTabsResponse hides the loader itself.
                ResourceStatus.SUCCESS -> applyTabsResponse(resource.data as BottomTabsResponse?)
                ResourceStatus.ERROR -> hideLoading()
                else -> {}
            }
        }

        viewModel.openCategoryLiveData.observe(this) { if (it == true) openCategoryScreen() }
        viewModel.toolbarItemsLiveData.observe(this) {
            if (it.isSuccess) onToolbarItems(it.data as ArrayList<ToolbarItem>)
        }
        viewModel.appSharingLiveData.observe(this) { if (it.isSuccess) showAppShare(it.data as AppSharingData?) }
        // A successful batch check returns the status as a string, which is converted to Int for
        // handleBatchCodeResult. On error, 400 shows the message, 404 reopens the batch dialog
        // with the code carried in the resource, and other codes show the message and fall back to
        // the home tab.
        viewModel.batchCodeLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    if (!isLoading()) {
                        showLoading()
                    }
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val batchId = resource.data as String?
                    batchId?.run { handleBatchCodeResult(batchId.toInt()) }
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    resource.error?.let { error ->
                        (error as ApiErrorResource).retrofitException?.let { err ->
                            when (err.statusCode) {
                                400 -> showError(err.errorMessage)
                                404 -> (resource.data as String?)?.let { batchCode -> showBatchCodeDialog(batchCode) }
                                else -> {
                                    showError(err.errorMessage)
                                    targetScreen = "SCREEN_HOME"
                                    selectTabForScreen()
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        // Opens feedback only on a successful result; openFeedback also checks the application's
        // pending flag.
        viewModel.feedbackLiveData.observe(this) { type ->
            if (type.status == ResourceStatus.SUCCESS) {
                openFeedback()
            }
        }

        // The fetch starts before observing; LiveData still delivers the latest value once the
        // observer becomes active.
        viewModel.fetchStickyCard()
        stickyCardVisible = false
        viewModel.stickyCardLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    // Each success hides the card first, so a response without data leaves no
                    // stale card on screen.
                    binding.layoutStickyCard.cardStickyCourse.visibility = View.GONE
                    stickyCardVisible = false
                    if ((resource.data as DynamicCardCommonResponseModel?)?.data != null) {
                        showStickyCard((resource.data as DynamicCardCommonResponseModel).data)
                    }
                }
                ResourceStatus.ERROR -> {
                    binding.layoutStickyCard.cardStickyCourse.visibility = View.GONE
                    stickyCardVisible = false
                }
                else -> {}
            }
        }

        // Only success is handled: any server message is shown as a toast and the card is hidden.
        viewModel.dismissStickyCardLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    stickyCardVisible = false
                    if (ValueUtils.isNotEmpty((resource.data as BaseResponseModel?)?.message)) {
                        showToast((resource.data as BaseResponseModel?)?.message)
                    }
                    binding.layoutStickyCard.cardStickyCourse.visibility = View.GONE
                }
                else -> {}
            }
        }
        // Step after applyCoupon. A non-empty errors list shows the first message and aborts
        // through handlePaymentError. Otherwise the redemption id is kept and gateways are fetched
        // for the saved paymentDeeplink.
        viewModel.couponApplyLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    if (!isLoading()) {
                        showLoading()
                    }
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val errors = (resource.data as CourseCouponApplyModel?)?.errors
                    if (!errors.isNullOrEmpty()) {
                        if (ValueUtils.isNotEmpty(errors[0].message)) {
                            showToast(errors[0].message)
                        }
                        handlePaymentError()
                    } else {
                        redemptionId = (resource.data as CourseCouponApplyModel?)?.data?.redemptionId
                        getHomeViewModel().fetchPaymentGateways(paymentDeeplink)
                    }
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    handlePaymentError()
                    val error = resource.error
                    if (error is ApiErrorResource && error.retrofitException != null) {
                        showToast(error.retrofitException.errorMessage)
                    }
                }
                else -> {}
            }
        }

        // Step after the gateway fetch: success hands the payload to showPaymentMethods, and error
        // aborts checkout.
        viewModel.gatewaysLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    if (!isLoading()) {
                        showLoading()
                    }
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    showPaymentMethods(resource.data as GatewaysPayloadData?)
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    handlePaymentError()
                    val error = resource.error
                    if (error is ApiErrorResource && error.retrofitException != null) {
                        showToast(error.retrofitException.errorMessage)
                    }
                }
                else -> {}
            }
        }

        // Releasing a coupon only affects the loader and shows an error toast on failure.
        viewModel.releaseCouponLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    val error = resource.error
                    if (error is ApiErrorResource && error.retrofitException != null) {
                        showToast(error.retrofitException.errorMessage)
                    }
                }
                else -> {}
            }
        }

        // Step after createCart. The cart is stored and any held coupon is released, then the
        // gateway code decides the route. Two codes open the cart's own deeplink with the user
        // type, and the rest, including unknown codes, go through launchOnlinePay. On error, 400
        // aborts to pendingDeeplink, while other API errors toast and release the coupon.
        viewModel.cartLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    if (!isLoading()) {
                        showLoading()
                    }
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    cart = resource.data as DataCart?
                    clearCouponParams()
                    when (cart?.gatewayCode) {
                        OnboardingUtils.PaymentGateway.RAZORPAY.value -> launchOnlinePay(cart)
                        OnboardingUtils.PaymentGateway.TAZAPAY.value -> {
                            val deeplink = cart?.deepLink
                            if (deeplink != null) {
                                DeeplinkNavigator.openDeeplink(this, deeplink, getHomeViewModel().currentUser.type)
                            }
                        }
                        OnboardingUtils.PaymentGateway.RAPIDPAY.value -> {
                            val deeplink = cart?.deepLink
                            if (deeplink != null) {
                                DeeplinkNavigator.openDeeplink(this, deeplink, getHomeViewModel().currentUser.type)
                            }
                        }
                        else -> launchOnlinePay(cart)
                    }
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    val error = resource.error
                    if (error is ApiErrorResource && error.retrofitException != null) {
                        if (error.retrofitException.statusCode == 400) {
                            handlePaymentError()
                        } else {
                            showToast(error.retrofitException.errorMessage)
                            clearCouponParams()
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Called by PaymentMethodBottomSheet when the user picks a method.
     */
    override fun onGatewayMethodSelected(methodModel: GatewayMethodModel) =
            submitPayment(methodModel.gatewayCode, methodModel.methodCode)

    /**
     * Entry point of checkout. Both deeplinks are stored, but only a PAYMENT_CHECKOUT payment
     * deeplink starts the flow. With a coupon code the coupon is applied first; otherwise gateways
     * are fetched right away. The null-safe screen comparison lets the compiler treat
     * paymentDeeplink as non-null inside the branch.
     */
    override fun onCheckoutDeeplink(
            deeplink: DeeplinkModel?,
            paymentDeeplink: DeeplinkModel?,
    ) {
        pendingDeeplink = deeplink
        this.paymentDeeplink = paymentDeeplink

        if (paymentDeeplink?.screen == "PAYMENT_CHECKOUT") {
            paramFive = paymentDeeplink.paramFive
            paramThree = paymentDeeplink.paramThree
            // Clears any redemption id left over from a previous checkout.
            redemptionId = null

            courseCardModel =
                    Gson().fromJson(
                            paymentDeeplink.paramFour,
                            RecentCourseInfoCardModel::class.java
                    )

            if (ValueUtils.isNotEmpty(courseCardModel?.couponCode)) {
                getHomeViewModel().applyCoupon(courseCardModel?.couponCode, courseCardModel?.courseStringArray)
            } else {
                getHomeViewModel().fetchPaymentGateways(paymentDeeplink)
            }
        }
    }

    /**
     * Forwards the search text only when the profile page is visible.
     */
    override fun filterBatches(textSearch: String) {
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is ProfileFragment) {
            fragment.filterBatches(textSearch)
        }
    }

    /**
     * Forwards search visibility only when the profile page is visible.
     */
    override fun setSearchVisible(isSearchVisible: Boolean) {
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is ProfileFragment) {
            fragment.setSearchVisible(isSearchVisible)
        }
    }

    /**
     * This callback refetches the sticky card and nothing else.
     */
    override fun reloadBatches() {
        viewModel.fetchStickyCard()
    }

    /**
     * Launches the category screen at most once per pending flag, clearing the application flag
     * before starting it.
     */
    fun openCategoryScreen() {
        if ((application as ValmeraApplication).isCategoryPending) {
            (application as ValmeraApplication).isCategoryPending = false
            startActivity(
                    Intent(getActivityContext(), CategoryActivity::class.java)
                            .putExtra("IS_FROM_STUDENT", true)
            )
        }
    }

    /**
     * Launches feedback at most once per pending flag, clearing the application flag before
     * starting it.
     */
    fun openFeedback() {
        if ((application as ValmeraApplication).isFeedbackPending) {
            (application as ValmeraApplication).isFeedbackPending = false
            startActivity(Intent(getActivityContext(), FeedbackActivity::class.java))
        }
    }

    /**
     * Attaches analytics data built from the event name and shows the share dialog with this
     * activity as callback; null data is ignored.
     */
    fun showAppShare(data: AppSharingData?) {
        if (data != null) {
            data.analyticsEventData = AnalyticsEventData(data.eventName, null)
            AppSharingDialog.newInstance(this, data, this).show()
        }
    }

    /**
     * Requests a cart from the stored course, coupon and redemption state plus the chosen gateway
     * and method. The organization colour is sent without '#', so "#1A73E8" becomes "1A73E8". The
     * result arrives through cartLiveData.
     */
    fun submitPayment(gatewayCode: String?, methodCode: String?) {
        val orgColor = getHomeViewModel().dataManager.orgThemeColor
        getHomeViewModel().createCart(
                paramThree,
                gatewayCode,
                courseCardModel?.courseList,
                redemptionId,
                courseCardModel?.currentAmount,
                courseCardModel?.couponCode,
                courseCardModel?.isCouponApplied,
                courseCardModel?.deliveryAddressId,
                courseCardModel?.returnUrl,
                null,
                null,
                methodCode,
                orgColor?.replace("#", "")
        )
    }

    /**
     * If a coupon code exists but no redemption id was obtained, checkout aborts to
     * pendingDeeplink. Otherwise showModal true opens the method picker, and anything else submits
     * with the default gateway and no method.
     */
    fun showPaymentMethods(data: GatewaysPayloadData?) {
        if (ValueUtils.isNotEmpty(courseCardModel?.couponCode) && redemptionId.isNullOrEmpty()) {
            handlePaymentError()
            return
        }
        val shouldShowModal = data?.response?.showModal
        if (ValueUtils.isTrue(shouldShowModal)) {
            val bottomSheet = PaymentMethodBottomSheet(this, data?.response?.methods)
            bottomSheet.show(supportFragmentManager, "PaymentMethodBottomSheet")
        } else {
            submitPayment(data?.response?.defaultGatewayCode, null)
        }
    }

    /**
     * Passes order, course, coupon and gateway details to CommonOnlinePayActivity as string-keyed
     * extras. The course id is the first element of courseList, and the timeout is sent as a
     * string. The result returns to paymentLauncher.
     */
    fun launchOnlinePay(cart: DataCart?) {
        val intent =
                Intent(this, CommonOnlinePayActivity::class.java)
                        .putExtra(
                                "PARAM_AMOUNT",
                                courseCardModel?.currentAmount
                        )
                        .putExtra("PARAM_ID", cart?.orderId)
                        .putExtra(
                                "PARAM_ID_LABEL",
                                "orderId"
                        )
                        .putExtra(
                                "PARAM_IS_COUPON_APPLIED",
                                courseCardModel?.isCouponApplied
                        )
                        .putExtra(
                                "PARAM_COUPON_CODE",
                                courseCardModel?.couponCode
                        )
                        .putExtra(
                                "PARAM_REDEMPTION_ID",
                                redemptionId
                        )
                        .putExtra(
                                "PARAM_COURSE_ID",
                                courseCardModel?.courseList?.get(0).toString()
                        )
                        .putExtra(
                                "PARAM_COURSE_NAME",
                                courseCardModel?.courseName
                        )
                        .putExtra(
                                "PARAM_GATEWAY_ORDER_ID",
                                cart?.gatewayOrderId
                        )
                        .putExtra(
                                "PARAM_GATEWAY_KEY",
                                cart?.gatewayKey
                        )
                        .putExtra(
                                "PARAM_GATEWAY_NOTES",
                                cart?.gatewayNotes
                        )
                        .putExtra(
                                "PARAM_PREFILL_DATA",
                                cart?.prefillData
                        )
                        .putExtra(
                                "PARAM_GATEWAY_CONFIG",
                                cart?.gatewayConfig
                        )
                        .putExtra(
                                "PARAM_TIMEOUT",
                                cart?.gatewayTimeout.toString()
                        )
        // Launched through the registered launcher so the payment outcome comes back to the
        // callback at the top of the class.
        paymentLauncher.launch(intent)
    }

    /**
     * Abort path for checkout: the coupon hold is released first, then the user is taken to the
     * stored fallback deeplink, if one exists.
     */
    fun handlePaymentError() {
        clearCouponParams()
        pendingDeeplink?.let { deeplink -> DeeplinkNavigator.openDeeplink(this, deeplink, null) }
    }

    /**
     * Releases only when both a coupon code and paramFive are non-empty; otherwise there is
     * nothing to release.
     */
    fun clearCouponParams() {
        if (ValueUtils.isNotEmpty(courseCardModel?.couponCode) && ValueUtils.isNotEmpty(paramFive)) {
            getHomeViewModel().releaseCoupon(paramFive)
        }
    }

    /**
     * Status 0 opens the batch details; any other value routes to the home tab.
     */
    fun handleBatchCodeResult(status: Int) {
        if (status == 0) {
            openBatchDetails()
        } else {
            targetScreen = "SCREEN_HOME"
            selectTabForScreen()
        }
    }

    /**
     * Builds a SCREEN_BATCH_DETAILS deeplink from the intent's batch code, tab name (OVERVIEW when
     * missing) and video id; without a batch code it does nothing.
     */
    fun openBatchDetails() {
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        var batchTabName = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId = intent.getStringExtra("PARAM_VIDEO_ID")
        if (batchTabName.isNullOrEmpty()) {
            batchTabName = "OVERVIEW"
        }
        if (ValueUtils.isNotEmpty(batchCode)) {
            val model = DeeplinkModel()
            model.screen = "SCREEN_BATCH_DETAILS"
            model.paramOne = batchCode
            model.paramTwo = batchTabName
            model.paramThree = videoId
            DeeplinkNavigator.openDeeplink(this, model, null)
        }
    }

    /**
     * Hides the loader and, when tabs exist, passes at most the first five to setupTabs; for
     * example, 7 tabs become indices 0 to 4. A response without tabs changes nothing.
     */
    fun applyTabsResponse(response: BottomTabsResponse?) {
        hideLoading()
        val tabs = response?.data?.tabs
        if (tabs != null) {
            if (ValueUtils.isGreaterThan(tabs.size, 5)) {
                setupTabs(
                        ArrayList(tabs.subList(0, 5)),
                        response.data?.subscription
                )
            } else {
                setupTabs(tabs, response.data?.subscription)
            }
        }
    }

    /**
     * Posts to the pager's queue so the selection runs after pending layout work. The tab list is
     * captured now, but targetScreen is read when the post runs. Setting selectedItemId fires the
     * bottom bar listener, which moves the pager.
     */
    fun selectTabForScreen() {
        val tabs = bottomTabs
        binding.viewPagerHome.post {
            if (tabs != null && tabs.isNotEmpty()) {
                var matchedIndex =
                        tabs.indexOfFirst { it.screen != null && it.screen.equals(targetScreen, ignoreCase = true) }
                // Fall back to the old store tab when no tab matches the new store screen
                if (matchedIndex == -1 &&
                                targetScreen.equals("SCREEN_STORE", ignoreCase = true)
                ) {
                    // Without break the loop keeps the last SCREEN_STORE_OLD tab when there are
                    // several.
                    for (index in tabs.indices) {
                        if (tabs[index].screen != null &&
                                        tabs[index].screen.equals("SCREEN_STORE_OLD", ignoreCase = true)
                        ) {
                            matchedIndex = index
                        }
                    }
                }
                // Indices beyond the menu, which holds five items at most, are ignored.
                if (matchedIndex != -1 && matchedIndex < binding.bottomView.menu.size()) {
                    binding.bottomView.selectedItemId = matchedIndex
                }
            } else {
                CommonUtils.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
            }
        }
    }

    /**
     * After the base handling, a chat message event shows the badge on the chats tab unless that
     * tab is the currently selected position.
     */
    override fun onGlobalSocketEvent(gse: GlobalSocketEvent) {
        super.onGlobalSocketEvent(gse)
        if (gse.context != null && gse.context.equals("chat", ignoreCase = true) &&
                        gse.type != null && gse.type.equals("message", ignoreCase = true)
        ) {
            val chatTabIndex = bottomTabs?.let { getTabIndex("SCREEN_CHATS", it) }
            if (ValueUtils.isValid(chatTabIndex)) {
                if (chatTabIndex != selectedTabIndex && chatTabIndex != null) {
                    setupTabBadge(chatTabIndex, true)
                }
            }
        }
    }

    override fun onResume() {
        // Lifecycle callbacks forward player actions on the app bus after super runs: resume here,
        // pause on pause and destroy, stop on stop.
        super.onResume()
        (getActivityContext().applicationContext as ValmeraApplication).rxBus
                .send(PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_RESUME, null))
    }

    override fun onPause() {
        super.onPause()
        (getActivityContext().applicationContext as ValmeraApplication).rxBus
                .send(PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onStop() {
        super.onStop()
        (getActivityContext().applicationContext as ValmeraApplication).rxBus
                .send(PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_STOP, null))
    }

    override fun onDestroy() {
        super.onDestroy()
        (getActivityContext().applicationContext as ValmeraApplication).rxBus
                .send(PlayerActionEvent(OnboardingUtils.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    /**
     * Order matters: the binding must exist before setContentView, and the view model must exist
     * before handleIntentExtras and observeViewModel use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        setupPopUpMenu()
        viewModel.initialize()
        handleIntentExtras()
        observeViewModel()
    }

    /**
     * Obtains DrawerViewModel from viewModelFactory scoped to this activity, then injects the
     * activity component.
     */
    fun initViewModel() {
        viewModel = ViewModelProvider(
                this,
                viewModelFactory
        )[DrawerViewModel::class.java]
        getActivityComponent().inject(this)
    }

    /**
     * Shows a text-entry dialog prefilled with the given batch code; the listener handles its
     * buttons.
     */
    fun showBatchCodeDialog(batchCode: String?) {
        val dialog =
                EditTextDialog.newInstance(
                        getString(R.string.enter_batch_code),
                        getString(R.string.cancel),
                        getString(R.string.ok),
                        getString(R.string.fragment_overview_id_tv_batch_code_text),
                        false,
                        batchCode
                )
        dialog.setListener(BatchCodeDialogListener(dialog, this))
        dialog.show(supportFragmentManager, EditTextDialog.TAG)
    }

    /**
     * Cancel clears the input and closes the dialog. OK with empty text leaves the dialog open.
     * Otherwise it clears the input, hides the keyboard, submits the lowercased code to
     * joinBatchWithCode and closes.
     */
    private class BatchCodeDialogListener(
            private val dialog: EditTextDialog,
            private val activity: StudentHomeActivity
    ) : EditTextDialogListener {
        override fun onNegativeClick(textSearch: String) {
            dialog.setInputText("")
            dialog.dismiss()
        }

        override fun onPositiveClick(textSearch: String) {
            if (textSearch.isNotEmpty()) {
                dialog.setInputText("")
                activity.hideKeyboard()
                activity
                        .viewModel
                        .joinBatchWithCode(textSearch.lowercase(Locale.getDefault()))
                dialog.dismiss()
            }
        }
    }

    /**
     * Finds the tab's position in bottomTabs by equality and shows a green badge on the menu item
     * at that position; setupTabs calls it only after that item has been added.
     */
    fun highlightTab(tab: BottomTabs) {
        val index = bottomTabs?.indexOf(tab) ?: return
        var tabMenu = binding.bottomView.menu
        var tabId = tabMenu.getItem(index).itemId
        binding.bottomView.getOrCreateBadge(tabId).setVisible(true)
        binding.bottomView.getOrCreateBadge(tabId).setBackgroundColor(Color.GREEN)
    }
}
