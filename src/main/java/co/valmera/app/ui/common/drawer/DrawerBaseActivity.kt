/*
 * Provides a navigation-drawer base for activities: the drawer header, the option list, header
 * buttons and the loading of user and organisation data. A subclass supplies the DrawerViewModel
 * and the binding, then calls initDrawer, which stores the drawer and toolbar, reads the signed-in
 * role, builds the toggle, header and list, wires clicks and LiveData observers, and loads user
 * details from JSON intent extras or by fetching them. resolveUserType fills userType and the
 * per-role detail fields, and the header code reads them, so it must run first. refreshUi repeats
 * the role, header, list and watermark steps on every onResume and whenever the view model signals
 * a refresh. The observers drive the loading indicator, offline sync, saving organisation
 * settings, the WebEngage profile and survey deeplinks.
 */
package co.valmera.app.ui.common.drawer

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import helpers.DateFormatUtils
import co.valmera.app.utils.CommonUtils
import helpers.DeeplinkNavigator

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.ActiveSurveyData
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.drawer.DrawerOptionsModel
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.offline.manager.DownloadTracker
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.app.utils.AvatarLoader
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.OnboardingUtils
import co.valmera.app.utils.RevolveTextView

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.webengage.sdk.android.User
import com.webengage.sdk.android.UserProfile
import com.webengage.sdk.android.WebEngage

import components.ChildSelectionSheet
import components.DrawerOptionsAdapter

import androidx.core.view.ViewCompat

import resource.Resource
import resource.ApiErrorResource

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import viewmodel.DrawerViewModel

import databinding.ActivityDrawerBaseBinding

import analytics.Analytics
import co.valmera.app.utils.AppConstants
import extensions.ValueUtils
import androidx.core.content.ContextCompat

/**
 * Subclasses must call setBinding before onResume or initDrawer runs, because both reach the
 * lateinit binding through refreshUi or the setup methods.
 */
abstract class DrawerBaseActivity : BaseActivity() {

    companion object {
        /**
         * A companion init block runs once, when the class is first initialised, so this vector
         * setting applies to the whole process rather than to one activity.
         */
        init {
            // Allow vector drawables to be inflated from resources
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    /**
     * Reading this before setBinding throws UninitializedPropertyAccessException, because it is
     * lateinit.
     */
    private lateinit var binding: ActivityDrawerBaseBinding

    /**
     * Readable from outside but written only by resolveUserType, and only when the role is GUEST.
     */
    var guestDetails: GuestLoginDetails? = null
        private set

    private var drawerLayout: DrawerLayout? = null
    private var toolbar: Toolbar? = null
    private var rootView: View? = null
    private var drawerAdapter: DrawerOptionsAdapter? = null
    /**
     * resolveUserType has no else branch, so a role id that matches none of the four roles leaves
     * this and the detail fields at their previous values.
     */
    private var userType: OnboardingUtils.UserRole? = null
    private var tutorDetails: TutorLoginDetails? = null
    private var studentDetails: StudentLoginDetails? = null
    private var parentDetails: ParentLoginDetails? = null
    /**
     * Stays null until the last step of initDrawer, and handleDataState passes it unchanged to
     * startOfflineSync.
     */
    private var offlineSyncManager: DownloadTracker? = null
    // ------------------------------------------------------------
    // INIT
    // ------------------------------------------------------------

    abstract fun getViewModel(): DrawerViewModel

    // ------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------

    override fun onResume() {
        super.onResume()
        // Rebuilds the role, header, list and watermark from view-model state each time the
        // activity comes back to the foreground.
        refreshUi()
    }

    // ------------------------------------------------------------
    // PUBLIC API
    // ------------------------------------------------------------

    fun setDrawerLayout(layout: DrawerLayout) {
        drawerLayout = layout
    }

    fun setRootView(view: View) {
        rootView = view
    }

    /**
     * The order matters: the drawer and toolbar must be stored before setupDrawerToggle captures
     * them, and resolveUserType must run before updateHeaderForUserType reads userType. A null
     * layout keeps any drawer set earlier.
     */
    open fun initDrawer(layout: DrawerLayout?, toolBar: Toolbar?) {
        if (layout != null) {
            setDrawerLayout(layout)
        }
        setToolbar(toolBar)
        // The root view is always the binding root, so any earlier setRootView call is replaced
        // here.
        setRootView(binding.root)
        resolveUserType()
        setupDrawerToggle()
        updateHeaderForUserType()
        setupDrawerList()
        setupHeaderClicks()
        observeViewModel()
        // The cached path is taken only when both extras are non-empty. If either is missing or
        // empty, the details are fetched instead.
        if (ValueUtils.isNotEmpty(intent.getStringExtra("PARAM_IS_USER_DETAILS_RESPONSE"))
            && ValueUtils.isNotEmpty(intent.getStringExtra("PARAM_IS_ORG_DETAILS_RESPONSE"))
        ) {
            // Malformed JSON, or user JSON that is not an object, lands in the catch, which also
            // falls back to fetching.
            try {
                val userData =
                    JsonParser.parseString(intent.getStringExtra("PARAM_IS_USER_DETAILS_RESPONSE"))
                        .asJsonObject

                val orgResponse = Gson().fromJson(
                    intent.getStringExtra("PARAM_IS_ORG_DETAILS_RESPONSE"),
                    OrgDetailsResponse::class.java
                )
                // If parseUserDetails returns null, the user details are fetched rather than
                // saved.
                val userData1: UserLoginDetails? =
                    getViewModel().parseUserDetails(userData)
                if (userData1 != null) {
                    getViewModel().saveUserDetails(userData1, orgResponse)
                } else {
                    getViewModel().fetchUserDetails()
                }
            } catch (exception: Exception) {
                getViewModel().fetchUserDetails()
                exception.printStackTrace()
            }
        } else {
            getViewModel().fetchUserDetails()
        }
        // The tutor sync check runs whichever path loaded the user details above.
        if (getViewModel().isTutor()) {
            if (getViewModel().shouldSyncTutorDetails()) {
                getViewModel().syncTutorDetails()
            }
        }
        // Assumes the application object is a ValmeraApplication, since a failed cast would throw.
        offlineSyncManager = (application as ValmeraApplication).getDownloadTracker()

    }


    fun setToolbar(toolBar: Toolbar?) {
        toolbar = toolBar
    }

    fun setBinding(binding: ActivityDrawerBaseBinding) {
        this.binding = binding
    }

    /**
     * Does not rewire header clicks or observers, so it is safe to call repeatedly; only role
     * data, header content, the list and the watermark are rebuilt.
     */
    fun refreshUi() {
        resolveUserType()
        updateHeaderForUserType()
        setupDrawerList()
        updateRecorderUser()
    }

    // ------------------------------------------------------------
    // DRAWER SETUP
    // ------------------------------------------------------------

    fun setupDrawerList() {
        // Each call builds a new adapter from the current organizationDetails and replaces the
        // previous one, so the list follows the latest organisation data.
        binding.rvDrawerOptions.setHasFixedSize(true)
        binding.rvDrawerOptions.layoutManager = LinearLayoutManager(this)

        drawerAdapter = DrawerOptionsAdapter(this, getViewModel().organizationDetails)
        drawerAdapter?.setOnItemClickListener(object : DrawerOptionsAdapter.OnItemClickListener {
            override fun onItemClick(item: DrawerOptionsModel?) {
                // Items without a deeplinkModel are neither tracked nor navigated, but they still
                // reach the drawer close below.
                item?.deeplinkModel?.let {
                    trackTabEvent(
                        "sidepanel_particular_tab_click",
                        item.displayName
                    )
                    DeeplinkNavigator.openDeeplink(
                        this@DrawerBaseActivity,
                        it,
                        getViewModel().roleId()
                    )
                }

                // Runs for every click, including a null item, so the drawer always closes after a
                // tap.
                drawerLayout?.closeDrawers()

            }
        })

        binding.rvDrawerOptions.adapter = drawerAdapter
    }

    fun updateRecorderUser() {
        val role = getViewModel().roleId()

        // The watermark is enabled only when roleId() returns 1. Any other role disables it in
        // both RevolveTextView and ExoPlayerActivity, keeping the two in step.
        if (role == 1) {
            val currentUser = getViewModel().currentUser
            // Keep only the first characters of long names
            val prefix = if (currentUser.name.length > 10) {
                currentUser.name.substring(0, 10)
            } else {
                currentUser.name
            }

            // The mobile number wins over email whenever it is non-empty, giving text such as
            // "ABCDEFGHIJ:9876543210". The email is used only when the mobile is empty.
            RevolveTextView.setRevolveText(
                prefix + if (getViewModel().currentUser.mobile.isNotEmpty())
                    ":${getViewModel().currentUser.mobile}"
                else
                    ":${getViewModel().currentUser.email}"
            )

            RevolveTextView.setRevolveEnabled(true)
            ExoPlayerActivity.setRevolveTextEnabled(true)
        } else {
            RevolveTextView.setRevolveEnabled(false)
            ExoPlayerActivity.setRevolveTextEnabled(false)
        }
    }

    /**
     * Maps the numeric role id to the enum and caches only that role's details. The fields of
     * other roles are not cleared.
     */
    fun resolveUserType() {
        when (getViewModel().roleId()) {
            OnboardingUtils.UserRole.TUTOR.value -> {
                userType = OnboardingUtils.UserRole.TUTOR
                tutorDetails = getViewModel().tutorLoginDetails()
            }


            OnboardingUtils.UserRole.STUDENT.value -> {
                userType = OnboardingUtils.UserRole.STUDENT
                studentDetails = getViewModel().studentLoginDetails()
            }


            OnboardingUtils.UserRole.PARENT.value -> {
                userType = OnboardingUtils.UserRole.PARENT
                parentDetails = getViewModel().getCurrentParentDetails()
            }


            OnboardingUtils.UserRole.GUEST.value -> {
                userType = OnboardingUtils.UserRole.GUEST
                guestDetails = getViewModel().guestLoginDetails()
            }
        }
    }

    /**
     * Logs the user in under their id as a string, then sets the profile and attributes.
     * handleOrgDetails calls this only for roles other than GUEST and -1.
     */
    fun setupWebEngageUser() {
        val user: User = WebEngage.get().user()
        val currentUser = getViewModel().currentUser

        val profile = UserProfile.Builder()
            .setFirstName(currentUser.name)
            .setEmail(currentUser.email)
            .setPhoneNumber(currentUser.mobile)
            .build()

        user.login(currentUser.id.toString())
        user.setUserProfile(profile)
        user.setAttribute("name", currentUser.name)
        user.setAttribute("email", currentUser.email)
        user.setAttribute("phone", currentUser.mobile)
        user.setAttribute("cp_user_id", currentUser.id)
        // Records the parity of the id, for example true for id 4 and false for id 7.
        user.setAttribute("is_user_id_even", currentUser.id % 2 == 0)
        user.setAttribute("user_type", currentUser.type)
        user.setAttribute("org_code", AppConstants.getOrgCode())
        user.setAttribute("org_id", AppConstants.getOrgId().toInt())
        val organization = getViewModel().dataManager.organization()
        organization?.let { org ->
            user.setAttribute("country_code", org.countryCode)
            user.setAttribute("is_international", org.isInternational)
            user.setAttribute("category", org.weCategory ?: "")
            user.setAttribute("cohort", org.weCohort ?: "")
            user.setAttribute("is_blacklisted", org.weIsBlacklisted)
            user.setAttribute("is_store", org.weIsStore)
            user.setAttribute("is_sale", org.weIsSale)
            // The created date is converted with toLong, and Date reads that value as milliseconds
            // since the epoch. The attribute is skipped when the date is null.
            org.orgCreatedDate?.let { createdAt ->
                user.setAttribute("org_created_date", Date(createdAt.toLong()))
            }
        }

        // Gives 1 only when premiumType exactly matches "premium", since contentEquals is
        // case-sensitive. Missing tutor details or a null type give 0.
        user.setAttribute(
            "premium_status",
            if (getViewModel().tutorLoginDetails()?.premiumType
                    ?.contentEquals("premium") == true
            ) 1 else 0
        )
        getViewModel().tutorLoginDetails()?.premiumExpiry?.let { expiry ->
            user.setAttribute("premium_expiry", Date(expiry.toLong()))
        }
        // is_renewed is sent only for tutors, and is true only when ValueUtils.isTrue accepts the
        // renewal flag.
        if (getViewModel().isTutor()) {
            user.setAttribute(
                "is_renewed",
                ValueUtils.isTrue(getViewModel().userPrefs().renewalFlag())
            )
        }

    }

    // ------------------------------------------------------------
    // UI UPDATES
    // ------------------------------------------------------------

    fun updateHeaderAvatar() {
        // Guests and unresolved roles give a null user, so the avatar is left untouched. An empty
        // header URL makes AvatarLoader get an empty string along with the name.
        val user: UserBaseModel? = when (userType) {
            OnboardingUtils.UserRole.TUTOR -> tutorDetails?.user
            OnboardingUtils.UserRole.STUDENT -> studentDetails?.user
            OnboardingUtils.UserRole.PARENT -> parentDetails?.user
            else -> null
        }
        if (user != null) {
            if (ValueUtils.isNotEmpty(getViewModel().headerImageUrl())) {
                AvatarLoader.load(binding.ivUserImage, getViewModel().headerImageUrl(), user.name)
            } else {
                AvatarLoader.load(binding.ivUserImage, "", user.name)
            }
        }
    }

    fun updateHeaderForUserType() {
        // Show share button when organization allows sharing on Facebook
        val organizationDetails = getViewModel().organizationDetails
        // Set before the guest check below, so that check can hide the share button for guests
        // whatever the organisation flag says.
        binding.tvShareApp.visibility =
            ValueUtils.toVisibility(organizationDetails?.let { ValueUtils.isTrue(it.isShareOnFacebookVisible) })

        // tvRateApp is made visible only here. For other roles it keeps whatever visibility it
        // already has.
        if (userType == OnboardingUtils.UserRole.GUEST) {
            binding.tvRateApp.visibility = View.VISIBLE
            binding.tvShareApp.visibility = View.GONE
        }

        when {
            userType == OnboardingUtils.UserRole.TUTOR -> {
                val user = tutorDetails?.user
                if (user != null) {
                    binding.tvUserName.text = user.name
                    AvatarLoader.load(binding.ivUserImage, user.imageUrl, user.name)
                }

                binding.tvSwitchChild.visibility = View.GONE

                // isNullOrEmpty also covers a null user, so the bio is hidden when tutor details
                // are missing.
                if (user?.bio.isNullOrEmpty()) {
                    binding.tvUserBio.visibility = View.GONE
                } else {
                    binding.tvUserBio.visibility = View.VISIBLE
                    binding.tvUserBio.text = user?.bio
                }

                // The sub-admin style and text are applied only when the flag is true and are
                // never reset on a later refresh.
                if (ValueUtils.isTrue(user?.isSubAdmin)) {
                    binding.tvSubAdmin.background =
                        ContextCompat.getDrawable(this, R.drawable.bg_rounded_purple)
                    binding.tvSubAdmin.text = getString(R.string.sub_admin)
                }

                val premiumType = tutorDetails?.premiumType
                // The faculty check comes first, so premiumType "faculty" with premiumStatus 1
                // still hides both the premium block and the upgrade button.
                if (premiumType.equals("faculty")) {
                    binding.tvUpgrade.visibility = View.GONE
                    binding.llPremium.visibility = View.GONE
                } else if (tutorDetails?.premiumStatus == 1) {
                    binding.llPremium.visibility = View.VISIBLE
                    // A null expiry sets the text to null, which shows as empty.
                    binding.tvPremiumExpiry.text = tutorDetails?.premiumExpiry?.let {
                        DateUtils.formatDate(
                            it.toLong(),
                            DateFormatUtils.EXPIRY_DATE_FORMAT
                        )
                    }
                    binding.tvUpgrade.visibility = View.GONE
                } else {
                    binding.llPremium.visibility = View.GONE
                    binding.tvUpgrade.visibility = View.VISIBLE
                }
            }


            // Students never see the premium block or the upgrade button.
            userType == OnboardingUtils.UserRole.STUDENT -> {
                val user = studentDetails?.user
                if (user != null) {
                    binding.tvUserName.text = user.name
                }

                if (user != null) {
                    AvatarLoader.load(binding.ivUserImage, user.imageUrl, user.name)
                }

                binding.tvSwitchChild.visibility = View.GONE

                // When student details are missing, the bio visibility is left as it was.
                if (user != null) {
                    if (user.bio.isNullOrEmpty()) {
                        binding.tvUserBio.visibility = View.GONE
                    } else {
                        binding.tvUserBio.visibility = View.VISIBLE
                        binding.tvUserBio.text = user.bio
                    }
                }

                binding.llPremium.visibility = View.GONE
                binding.tvUpgrade.visibility = View.GONE
            }


            // In the parent branch the bio line shows the child being viewed. If no selected child
            // is found, the bio text keeps its previous value.
            userType == OnboardingUtils.UserRole.PARENT -> {
                var currentModel: UserBaseModel? = null
                val user = parentDetails?.user
                if (user != null) {
                    binding.tvUserName.text = user.name
                }

                if (user != null) {
                    AvatarLoader.load(binding.ivUserImage, user.imageUrl, user.name)
                }
                binding.tvSwitchChild.visibility = View.VISIBLE
                binding.llPremium.visibility = View.GONE
                binding.tvUpgrade.visibility = View.GONE
                // The children are read from the view model again here, not from the cached
                // parentDetails.
                val children =
                    getViewModel().getCurrentParentDetails().children
                currentModel = findSelectedChild(children)

                if (currentModel != null) {
                    AvatarLoader.load(binding.ivChildImage, currentModel.imageUrl, currentModel.name)
                    binding.tvUserBio.text = getString(R.string.currently_viewing_student, currentModel.name)
                }
            }


            userType == OnboardingUtils.UserRole.GUEST -> {
                val user = guestDetails?.user
                if (user != null) {
                    binding.tvUserName.text = user.name
                    AvatarLoader.load(binding.ivUserImage, user.imageUrl, user.name)
                }

                binding.tvSwitchChild.visibility = View.GONE
                binding.llGuestSignup.visibility = View.VISIBLE

                // Each refresh sets a new listener, which replaces the previous one, so clicks
                // never stack.
                binding.btnGuestSignup.setOnClickListener {
                    onGuestSignupClick(it)
                }


                if (user?.bio.isNullOrEmpty()) {
                    binding.tvUserBio.visibility = View.GONE
                } else {
                    binding.tvUserBio.visibility = View.VISIBLE
                    binding.tvUserBio.text = user?.bio
                }

                binding.llPremium.visibility = View.GONE
                binding.tvUpgrade.visibility = View.GONE
            }
        }
    }

    // ------------------------------------------------------------
    // DRAWER HEADER ACTIONS
    // ------------------------------------------------------------

    fun findSelectedChild(childList: ArrayList<StudentBaseModel>): StudentBaseModel? {
        // A selected id of -1 returns null before any scan. Otherwise the first child whose
        // studentId matches is returned: with id 12 and children [5, 12], the second child is
        // returned.
        if (getViewModel().selectedChildId() == -1) {
            return null
        }

        childList.forEach { child ->
            if (child.studentId == getViewModel().selectedChildId()) {
                return child
            }
        }

        return null
    }

    /**
     * Each call adds a new listener to the drawer. syncState right after adding makes the toolbar
     * icon match the drawer's current open or closed state.
     */
    fun setupDrawerToggle() {
        val toggle = object : ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close
        ) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                // invalidateOptionsMenu rebuilds the options menu after every open or close, and
                // syncState re-aligns the toolbar icon.
                invalidateOptionsMenu()
                syncState()
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                invalidateOptionsMenu()
                syncState()
            }
        }

        drawerLayout?.addDrawerListener(toggle)
        toggle.syncState()
        // Turns off nested scrolling for the option list, so it does not take part in nested
        // scrolling with a parent.
        ViewCompat.setNestedScrollingEnabled(binding.rvDrawerOptions, false)
    }

    /**
     * The upgrade button is wired only to close the drawer. Share and rate both lead to
     * openAppStoreLink.
     */
    fun setupHeaderClicks() {
        binding.tvShareApp.setOnClickListener { onShareAppClick(it) }

        binding.tvRateApp.setOnClickListener { onRateAppClick(it) }

        binding.tvSwitchChild.setOnClickListener { onSwitchChildClick(it) }

        binding.tvUpgrade.setOnClickListener { onCloseDrawerClick(it) }
    }

    // ------------------------------------------------------------
    // OBSERVERS
    // ------------------------------------------------------------

    private fun observeViewModel() {
        // The observers are bound to this activity's lifecycle, so calling initDrawer again would
        // register each one a second time.
        getViewModel().dataState()
            .observe(this) { handleDataState(it) }

        getViewModel().refreshRequested()
            .observe(this) { onRefreshRequested(it) }
        getViewModel().orgDetails()
            .observe(this) { handleOrgDetails(it) }
        getViewModel().activeSurvey().observe(this) { handleActiveSurvey(it) }
    }

    /**
     * LOADING shows the spinner and ERROR hides it. SUCCESS also starts offline sync when the view
     * model reports it is required.
     */
    private fun handleDataState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                if (getViewModel().isOfflineSyncRequired()) {
                    println("Offline Sync: Drawer Base Activity")

                    getViewModel().startOfflineSync(offlineSyncManager)
                }
            }

            ResourceStatus.ERROR -> hideLoading()
            else -> {}
        }
    }


    private fun handleOrgDetails(resource: Resource<OrgDetailsResponse>) {
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                // onOrgDetailsLoaded runs only while the app-wide orgDetailsSynced flag is false.
                if (!ValmeraApplication.orgDetailsSynced) {
                    getViewModel().onOrgDetailsLoaded()
                }
                resource.data?.orgDetailsData
                    ?.organizationDetails?.let { details ->
                        getViewModel().saveWebSocketEnabled(details.isWebSocketEnabled)
                    }
                // setupWebEngageUser runs after saveOrganization within the same block. Both are
                // skipped when the response has no organizationDetails.
                resource.data
                    ?.orgDetailsData
                    ?.organizationDetails?.let { details ->
                        getViewModel().saveOrganization(details)

                        if (getViewModel().roleId() != OnboardingUtils.UserRole.GUEST.value &&
                            getViewModel().roleId() != -1
                        ) {
                            setupWebEngageUser()
                        }
                    }

                // The survey is shown only when all three conditions hold: offline sync is
                // required, the organisation has surveys enabled, and the intent carries no
                // OPEN_TRIAL_CLASS_REQUEST extra.
                if (getViewModel().isOfflineSyncRequired()
                    && ValueUtils.isTrue(resource.data?.orgDetailsData?.organizationDetails?.surveyEnabled)
                    && !intent.hasExtra("OPEN_TRIAL_CLASS_REQUEST")
                ) {
                    getViewModel().showSurvey()
                }
            }

            else -> {}
        }
    }

    private fun handleActiveSurvey(resource: Resource<ActiveSurveyData>) {
        when (resource.status) {
            // The spinner is shown only if it is not already showing, so there is no second show
            // call.
            ResourceStatus.LOADING -> if (!isLoading()) showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // On success the survey's deeplink is opened only when one is present. A missing
                // deeplink just hides the loading indicator.
                resource.data?.deeplink?.apply { DeeplinkNavigator.openDeeplink(this@DrawerBaseActivity, this, getViewModel().roleId()) }
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                // The message comes from an ApiErrorResource when the error is one. Any other
                // error passes null to showError.
                showError((resource.error as? ApiErrorResource)?.retrofitException?.errorMessage)
            }

            else -> {
            }
        }
    }

    /**
     * Only an explicit true triggers a refresh, so null and false are ignored.
     */
    private fun onRefreshRequested(isRefreshed: Boolean?) {
        if (isRefreshed == true) {
            refreshUi()
        }
    }

    // ------------------------------------------------------------
    // CHILD SELECTION
    // ------------------------------------------------------------

    fun showChildSwitcher() {
        // Returns without showing anything when the parent has no children list.
        val childrenList =
            getViewModel().getCurrentParentDetails().children ?: return

        // Every child is marked signedUp = 1 before the list goes to the sheet.
        childrenList.forEach { it.signedUp = 1 }

        val sheet = ChildSelectionSheet()
        val bundle = Bundle()
        bundle.putParcelableArrayList(
            "param_list",
            childrenList
        )
        sheet.arguments = bundle

        sheet.setListeners(
            { onChildSelected(sheet, it) },
            { onChildSelectionCancelled(sheet) }
        )
        sheet.show(supportFragmentManager, ChildSelectionSheet.getFragmentTag())
    }

    private fun onChildSelected(
        sheet: ChildSelectionSheet,
        child: StudentBaseModel
    ) {
        // Choosing a different child stores the new id and starts LoginLandingActivity, without
        // dismissing the sheet here. Choosing the current child only dismisses the sheet.
        if (getViewModel().selectedChildId() != child.studentId) {
            getViewModel().setSelectedChildId(child.studentId)
            startActivity(
                LoginLandingActivity.createIntent(this)
            )
        } else {
            sheet.dismiss()
        }
    }

    /**
     * Cancelling the sheet closes it and then opens the student search screen.
     */
    private fun onChildSelectionCancelled(sheet: ChildSelectionSheet) {
        sheet.dismiss()
        openSearchStudent()
    }

    // ------------------------------------------------------------
    // NAV ACTIONS
    // ------------------------------------------------------------

    fun openSearchStudent() {
        val intent = Intent(this, SearchStudentActivity::class.java)
        // The param_can_go_back extra is set to true on the search screen's intent.
        intent.putExtra("param_can_go_back", true)
        startActivity(intent)
    }

    fun openAppStoreLink() {
        val orgDetails =
            getViewModel().organizationDetails

        // With no app URL, the Play Store URL is built from this app's package name: for a package
        // named co.valmera.app it ends in details?id=co.valmera.app.
        if (orgDetails?.appUrl.isNullOrEmpty()) {
            CommonUtils.openUrl(
                this,
                "https://play.google.com/store/apps/details?id=" +
                        applicationContext.packageName
            )
        } else {
            CommonUtils.openUrl(this, orgDetails?.appUrl)
        }
    }

    fun closeDrawer() {
        drawerLayout?.closeDrawers()
    }

    fun openPayments() {
        // Parents can reach payments only with a linked student; otherwise an error is shown.
        // Tutors go straight in, and any other role gets no action.
        if (getViewModel().isParentRole()) {
            if (getViewModel().hasLinkedStudent()) {
                startActivity(
                    Intent(this, PaymentsActivity::class.java)
                )
            } else {
                showError(getString(R.string.please_link_student_first))
            }
        } else if (getViewModel().isTutor()) {
            startActivity(
                Intent(this, PaymentsActivity::class.java)
            )
        }
    }

    fun openSmsRecharge() {
        // Roles other than tutor get no response from this call.
        if (getViewModel().isTutor()) {
            startActivity(
                Intent(this, SmsRechargeActivity::class.java)
            )
        }
    }

    private fun onShareAppClick(view: View) {
        openAppStoreLink()
    }

    private fun onRateAppClick(view: View) {
        openAppStoreLink()

    }

    private fun onGuestSignupClick(view: View) {
        // An analytics failure is logged and swallowed, so the drawer still closes and navigation
        // still happens.
        try {
            Analytics.logEvent(
                "guest_signup_click",
                HashMap<String, Any>(),
                this
            )
        } catch (exception: Exception) {
            CommonUtils.logException(exception)
        }

        drawerLayout?.closeDrawers()
        val model = DeeplinkModel().apply {
            screen = "UTIL_LOGIN_REGISTRATION"
            paramOne = "level_0"
        }

        // The guest role value is passed explicitly rather than read from the view model.
        DeeplinkNavigator.openDeeplink(
            this,
            model,
            OnboardingUtils.UserRole.GUEST.value
        )
    }

    private fun onSwitchChildClick(view: View) {
        showChildSwitcher()
    }

    private fun onCloseDrawerClick(view: View) {
        closeDrawer()
    }

    // ------------------------------------------------------------
    // ANALYTICS
    // ------------------------------------------------------------

    fun trackTabEvent(eventName: String, tabName: String?) {
        try {
            // tutor_id is added only for tutors, and tab_name only when it is non-null. A tutor
            // with id 42 tapping "Home" logs {tutor_id=42, tab_name=Home}. Any exception is
            // logged, never thrown.
            val props: HashMap<String, Any> = HashMap<String, Any>()

            if (getViewModel().isTutor()) {
                props["tutor_id"] = getViewModel().currentUser.id
            }
            tabName?.apply { props["tab_name"] = this }

            Analytics.logEvent(eventName, props, this)
        } catch (exception: Exception) {
            CommonUtils.logException(exception)
        }
    }
}
