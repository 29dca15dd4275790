/*
 * Keeps app state (session, user, roles, organisation settings and feature flags) as key/value
 * pairs in one private SharedPreferences file, and passes backend calls through to ApiService.
 * Reads and writes go through small typed helpers that use apply, so a written value is readable
 * at once and reaches disk later. Some backend replies are reshaped on the way out: one shared
 * Gson unwraps their "data" member, or a missing payload becomes an IllegalStateException that
 * subscribers receive as an error. Clearing is split over three methods: clearAuthData drops the
 * tokens, clearUserIdentity records the departing user under previous_user_* keys, and
 * clearLocalData removes every key outside a fixed keep set.
 */
package data

import co.valmera.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel
import co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3
import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel
import android.content.Context
import co.valmera.app.data.model.base.ActiveSurveyResponse
import co.valmera.app.data.model.base.AuthTokenModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.BatchListResponse
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.bundlerecommendation.CartResponse
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.enquiry.GetTutorResponse
import co.valmera.app.data.model.base.ListResponse
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.details.BatchDetailsModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.data.model.tests.CreateTestResponse
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.jwplayer.JWSignatureData
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import co.valmera.app.data.model.base.NameIdListResponse
import co.valmera.app.data.model.batch.list.TotalBatchesModel
import co.valmera.app.data.model.payments.SendReminderModel
import co.valmera.app.data.model.payments.studentpayments.StudentSummaryModel
import co.valmera.app.data.model.payments.transactions.FeeTransactionModel
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.timetable.TimetableResponse
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel
import co.valmera.app.data.model.tests.stats.BatchStats
import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.data.network.ApiService
import co.valmera.app.utils.OnboardingUtils
import co.valmera.app.data.model.homework.AssignmentStudentDetail
import co.valmera.app.data.model.sms.SmsCountModel
import co.valmera.app.data.model.batch.list.GetBatchesModel
import co.valmera.app.data.model.batch.list.BatchListModel
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.MessageV2
import co.valmera.app.data.model.chatV2.ReportChatModel
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.ChatFilters
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.grow.videos.TemplateForm
import com.google.gson.Gson
import com.google.gson.JsonObject
import address.AddressResponse
import co.valmera.app.data.model.kycSurvey.SurveyResponseData
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.security.MessageDigest
import android.util.Base64
import javax.inject.Inject
import javax.inject.Singleton
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.data.model.liveClasses.FolderDetailsResult
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel

/**
 * DataManager over the app's SharedPreferences and the backend's Retrofit service.
 */
@Singleton
class AppDataManager @Inject constructor(context: Context, private val api: ApiService) : DataManager {

    /**
     * Opened once per instance under the name PREFS. Every key in this class lives in this one
     * file, including the UTM values and the per-type SMS counts, so clearLocalData's sweep over
     * prefs.all reaches them all.
     */
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * One Gson with default settings writes and reads every stored model and unwraps every reply,
     * so field names match in both directions.
     */
    private val gson = Gson()

    /**
     * The default is returned only when the key is absent. Every string key here is written
     * through put(String, String?), so the stored type matches the getter.
     */
    private fun str(key: String, default: String? = null): String? = prefs.getString(key, default)
    /**
     * The default is 0 unless one is given. User and role ids pass -1, so an unset id can be told
     * apart from 0.
     */
    private fun int(key: String, default: Int = 0) = prefs.getInt(key, default)
    /**
     * Each call opens its own editor and applies it alone; a null value removes the key, so a
     * later str call returns its default.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    /**
     * Int and Boolean keys are written only through these overloads, which keeps each key's stored
     * type fixed; reading one with the wrong getter would throw ClassCastException.
     */
    private fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    // Session and user
    override fun getAuthToken(): String? = str(KEY_AUTH_TOKEN)
    /**
     * Reads the same key as getAuthToken, so the two always agree, and setAuthToken changes both.
     */
    override fun getAccessToken(): String? = str(KEY_AUTH_TOKEN)
    override fun setAuthToken(token: String?) = put(KEY_AUTH_TOKEN, token)
    override fun getRefreshToken(): String? = str(KEY_REFRESH_TOKEN)
    override fun setRefreshToken(refreshToken: String?) = put(KEY_REFRESH_TOKEN, refreshToken)
    /**
     * clearAuthData removes this key and mobile_token together with the two tokens.
     */
    override fun setTokenExpiryTime(tokenExpiryTime: String?) = put("token_expiry_time", tokenExpiryTime)
    override fun setMobileToken(mobileToken: String?) = put("mobile_token", mobileToken)
    /**
     * Stores the enum's name, which isLoggedIn compares as text.
     */
    override fun setLoginMode(mode: OnboardingUtils.LoginMode) = put(KEY_LOGIN_MODE, mode.name)
    /**
     * Both conditions must hold. With login mode "MODE_LOGGED_IN" and token "abc" the result is
     * true; after clearAuthData the token is gone and the result is false, even though
     * clearLocalData keeps the login mode.
     */
    override fun isLoggedIn() = str(KEY_LOGIN_MODE) == OnboardingUtils.LoginMode.MODE_LOGGED_IN.name && !getAuthToken().isNullOrEmpty()
    /**
     * -1 means no user id is stored.
     */
    override fun getUserId() = int(KEY_USER_ID, -1)
    override fun setUserId(id: Int) = put(KEY_USER_ID, id)
    override fun getUserType() = int(KEY_USER_TYPE, -1)
    /**
     * A null type is stored as -1, the same value getUserType returns for a missing key, so a
     * cleared type and one never set read alike.
     */
    override fun setUserType(type: Int?) = put(KEY_USER_TYPE, type ?: -1)
    override fun getUserName(): String? = str(KEY_USER_NAME)
    override fun setUserName(name: String?) = put(KEY_USER_NAME, name)
    override fun getUserEmail(): String? = str(KEY_USER_EMAIL)
    /**
     * Reads the same key as getUserEmail; getMobile below does the same with getUserMobile.
     */
    override fun getEmail(): String? = str(KEY_USER_EMAIL)
    override fun setUserEmail(email: String?) = put(KEY_USER_EMAIL, email)
    override fun getUserMobile(): String? = str(KEY_USER_MOBILE)
    override fun getMobile(): String? = str(KEY_USER_MOBILE)
    override fun setUserMobile(mobile: String?) = put(KEY_USER_MOBILE, mobile)
    override fun setUserImageUrl(url: String?) = put("user_image_url", url)
    override fun setUserDob(dob: String?) = put("user_dob", dob)
    override fun setUserBio(bio: String?) = put("user_bio", bio)
    override fun setRenewalPending(renewalPending: Int) = put("renewal_pending", renewalPending)
    override fun setUserCreatedDate(date: String?) = put("user_created_date", date)
    override fun setSubAdmin(subAdmin: Int) = put("sub_admin", subAdmin)
    override fun setSmsNotifications(value: Int) = put("sms_notifications", value)
    override fun setEmailNotifications(value: Int) = put("email_notifications", value)
    override fun setPushNotifications(value: Int) = put("push_notifications", value)
    override fun setSoundEnabled(enabled: Boolean) = put("sound_enabled", enabled)
    override fun getStatusCode() = int("status_code")
    /**
     * This id is in clearLocalData's keep set, so it outlives a logout clear.
     */
    override fun getPreviousUserId() = int(KEY_PREVIOUS_USER_ID, -1)
    override fun setPreviousUserId(id: Int) = put(KEY_PREVIOUS_USER_ID, id)
    /**
     * With the key absent, as after clearPendingUpgrade, this falls back to TriState.NO's value.
     */
    override fun getPendingUpgrade() = int(KEY_PENDING_UPGRADE, OnboardingUtils.TriState.NO.value)
    override fun clearPendingUpgrade() = prefs.edit().remove(KEY_PENDING_UPGRADE).apply()
    /**
     * A Long key, read with getLong; 0 when never stored.
     */
    override fun getPendingSyncTime() = prefs.getLong("pending_sync_time", 0L)
    override fun getApprovalStatus() = int("approval_status")
    override fun isAccessRestricted() = prefs.getBoolean("access_restricted", false)
    override fun isOfflineMode() = prefs.getBoolean("offline_mode", false)
    override fun getGuestToken(): String? = str("guest_token")
    override fun setGuestId(guestId: Int) = put("guest_id", guestId)

    // Roles
    override fun setStudentId(studentId: Int) = put("student_id", studentId)
    override fun setParentsJson(json: String?) = put("parents_json", json)
    override fun setParentId(parentId: Int) = put("parent_id", parentId)
    override fun setChildrenJson(json: String?) = put(KEY_CHILDREN_JSON, json)
    override fun getStudentsJson(): String? = str(KEY_CHILDREN_JSON)
    /**
     * -1 means no active student. getSelectedStudentId reads the same key.
     */
    override fun getActiveStudentId() = int(KEY_ACTIVE_STUDENT_ID, -1)
    override fun setActiveStudentId(studentId: Int) = put(KEY_ACTIVE_STUDENT_ID, studentId)
    override fun getSelectedStudentId() = int(KEY_ACTIVE_STUDENT_ID, -1)
    override fun getTutorId() = int("tutor_id", -1)
    override fun setTutorId(tutorId: Int) = put("tutor_id", tutorId)
    override fun getSelectedTutorId() = int("selected_tutor_id", -1)
    override fun setSelectedTutorId(tutorId: Int) = put("selected_tutor_id", tutorId)
    /**
     * A null expiry is stored as -1L rather than removing the key.
     */
    override fun setPremiumExpiry(expiry: Long?) = prefs.edit().putLong("premium_expiry", expiry ?: -1L).apply()
    override fun setPremiumStatus(status: Int) = put("premium_status", status)
    override fun setPremiumType(type: String?) = put(KEY_PLAN_TYPE, type)
    /**
     * Never null: returns an empty string when no plan type is stored.
     */
    override fun getPlanType(): String = str(KEY_PLAN_TYPE) ?: ""
    override fun setUpgradeToProJson(json: String?) = put("upgrade_to_pro_json", json)
    /**
     * -1f when no rate was ever stored.
     */
    override fun getTaxPercent() = prefs.getFloat("tax_percent", -1f)
    override fun setTaxPercent(taxPercent: Float) = prefs.edit().putFloat("tax_percent", taxPercent).apply()

    // Organisation
    override fun getOrgSettings(): OrgSettingsResponse? =
        str(KEY_ORG_SETTINGS)?.let { gson.fromJson(it, OrgSettingsResponse::class.java) }
    /**
     * Stored as Gson's JSON of the model and read back by the same Gson. Null removes the key, so
     * getOrgSettings then returns null.
     */
    override fun setOrgSettings(settings: OrgSettingsResponse?) = put(KEY_ORG_SETTINGS, settings?.let { gson.toJson(it) })
    override fun setOrganizationJson(json: String?) = put(KEY_ORGANIZATION_JSON, json)
    override fun getOrganizationDetailsJson(): String? = str(KEY_ORGANIZATION_JSON)
    /**
     * An empty stored string counts as no details, the same as a missing key; only non-empty text
     * is parsed.
     */
    override fun organization(): OrganizationDetails? =
        str(KEY_ORGANIZATION_JSON)?.takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, OrganizationDetails::class.java) }
    /**
     * The "[]" default gives an empty list before anything is stored, and the elvis covers a
     * stored JSON null. The TypeToken carries the element type, which erasure would lose; without
     * it Gson would fill the list with maps.
     */
    override fun getHelpVideos(): ArrayList<HelpVideoData> =
        gson.fromJson(str("help_videos", "[]"), object : TypeToken<ArrayList<HelpVideoData>>() {}.type) ?: ArrayList()
    /**
     * A null list is stored as an empty JSON array, so the reader always finds a list.
     */
    override fun setHelpVideos(helpVideos: ArrayList<HelpVideoData>?) = put("help_videos", gson.toJson(helpVideos ?: ArrayList<HelpVideoData>()))
    override fun setStoreEnabled(value: Int) = put("store_enabled", value)
    override fun setGenericShareEnabled(value: Int) = put("generic_share", value)
    override fun setGroupStudyEnabled(value: Int) = put("group_study", value)
    override fun setYoutubeKey(value: String?) = put("youtube_key", value)
    override fun setYoutubeHtml(value: String?) = put("youtube_html", value)
    override fun setWatermarkActive(value: Int) = put("watermark_active", value)
    override fun setFacebookAppId(value: String?) = put("facebook_app_id", value)
    override fun setFacebookClientToken(value: String?) = put("facebook_client_token", value)
    override fun setTotalStudents(value: Int) = put("total_students", value)
    override fun setOrgCreatedDate(value: String?) = put("org_created_date", value)
    override fun setTotalSignedUp(value: Int) = put("total_signed_up", value)
    override fun setTotalStudyMaterial(value: Int) = put("total_study_material", value)
    override fun setAppUsageStartDate(value: String?) = put("app_usage_start_date", value)
    override fun setWebSocketEnabled(value: Int) = put("web_socket_enabled", value)
    override fun setRestrictScreenCast(value: Int) = put("restrict_screen_cast", value)
    override fun setCurrencySymbol(value: String?) = put("currency_symbol", value)
    override fun setInternationalFormat(value: Int) = put("international_format", value)
    override fun setPostfix(value: Int) = put("postfix", value)
    override fun setAppIconUrl(value: String?) = put("app_icon_url", value)
    override fun setOrgName(value: String?) = put("org_name", value)
    override fun setContactUsJson(value: String?) = put("contact_us", value)
    override fun setSendSmsEnabled(value: Int) = put("send_sms_enabled", value)
    override fun setNewStoreUi(value: Int) = put("new_store_ui", value)
    override fun setNewLoader(value: Int) = put("new_loader", value)
    override fun setWebStoreEnabled(value: Int) = put("web_store_enabled", value)
    override fun setWebStoreUrl(value: String?) = put("web_store_url", value)
    override fun setOrgAppColor(value: String?) = put("org_app_color", value)
    override fun setImgMarketing(value: String?) = put("img_marketing", value)
    override fun setDiy(value: Int) = put("diy", value)
    override fun setCustomBuild(value: Boolean) = put("custom_build", value)
    override fun setActiveSubscriber(value: Int) = put("active_subscriber", value)
    override fun setOfflineDeletionOnLogout(value: Int) = put("offline_deletion_on_logout", value)
    override fun setOfflineCheckMaxHours(value: Int) = put("offline_check_max_hours", value)
    override fun setCanAssignLiveClass(value: Int) = put("can_assign_live_class", value)
    override fun setCourseMultipleValidityEnabled(value: Int) = put("course_multiple_validity", value)
    /**
     * Stored as the JsonObject's JSON text; null removes the key.
     */
    override fun setFetchCardsResponse(cards: JsonObject?) = put(KEY_CARDS, cards?.toString())
    /**
     * Only setFetchCardsResponse writes this key, always from a JsonObject, so asJsonObject finds
     * an object here.
     */
    override fun getFetchCardsResponse(): JsonObject? = str(KEY_CARDS)?.let { JsonParser.parseString(it).asJsonObject }

    // Clearing: logging out keeps the organisation's settings and the previous user's identity
    override fun clearAuthData() = prefs.edit().remove(KEY_AUTH_TOKEN).remove(KEY_REFRESH_TOKEN)
        .remove("token_expiry_time").remove("mobile_token").apply()

    /**
     * Writes rather than removes: it stores the given name, phone and email under previous_user_*
     * keys, which clearLocalData keeps.
     */
    override fun clearUserIdentity(name: String?, phone: String?, email: String?) {
        prefs.edit().putString("previous_user_name", name).putString("previous_user_mobile", phone)
            .putString("previous_user_email", email).apply()
    }

    /**
     * One editor collects every removal and is applied once, so readers see the file either before
     * or after the whole sweep. For example, a file holding auth_token, org_settings and
     * utm_source ends with only org_settings. organization_json and currency_symbol are not in the
     * keep set and are removed.
     */
    override fun clearLocalData() {
        val keep = setOf(KEY_ORG_SETTINGS, KEY_OFFLINE_DATA, KEY_LOGIN_MODE, KEY_PREVIOUS_USER_ID, KEY_PENDING_UPGRADE,
            "previous_user_name", "previous_user_mobile", "previous_user_email")
        val editor = prefs.edit()
        // The key set comes from prefs.all taken before any removal is staged; removals reach the
        // file only at apply.
        prefs.all.keys.filter { it !in keep }.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * fromCallable postpones the read until subscription, on the subscriber's scheduler. Through
     * List<Any>, Gson turns JSON objects into maps and numbers into Doubles, not the models that
     * were saved. The "[]" default gives an empty list when nothing is saved.
     */
    override fun getSyncObservable(): Single<List<Any>> = Single.fromCallable {
        gson.fromJson<List<Any>>(str(KEY_OFFLINE_DATA, "[]"), object : TypeToken<List<Any>>() {}.type)
    }

    /**
     * Saves the list as Gson JSON under the key getSyncObservable reads, which clearLocalData
     * keeps.
     */
    override fun saveOfflineData(offlineData: List<*>?) = put(KEY_OFFLINE_DATA, gson.toJson(offlineData))

    // Backend
    override fun getOrgSettings(orgId: Int, orgCode: String?, deviceId: String?, timezone: String?): Observable<OrgSettingsResponse> =
        api.getOrgSettings(orgId, orgCode, deviceId, timezone)
    override fun getUserDetails(token: String?): Observable<JsonObject> = api.getUserDetails(token)
    /**
     * Calls the same ApiService method as getOrgDetails, so both return the same reply.
     */
    override fun fetchOrganization(token: String?): Observable<OrgDetailsResponse> = api.getOrgDetails(token)
    override fun getOrgDetails(token: String?): Observable<OrgDetailsResponse> = api.getOrgDetails(token)
    override fun getBottomTabs(token: String?): Observable<BottomTabsResponse> = api.getBottomTabs(token)
    override fun fetchCards(token: String?, query: String?): Observable<JsonObject> = api.fetchCards(token, query)
    /**
     * Sends no auth token. The reply is returned, not stored; tokens change only through
     * setAuthToken and setRefreshToken.
     */
    override fun refreshAuthToken(params: JsonObject?): Observable<AuthTokenModel> = api.refreshAuthToken(params)
    override fun requestPushRegistration(token: String?, params: JsonObject?): Observable<BaseResponseModel> =
        api.requestPushRegistration(token, params)
    override fun getFeeSettings(token: String?, tutorId: Int?): Observable<FeeSettingsModel> = api.getFeeSettings(token, tutorId)
    override fun payInstalment(token: String?, params: JsonObject?): Observable<CreateLeadResponse> = api.payInstalment(token, params)

    // Timetable tab (tutor, student and parent homes)
    override fun getTimetable(token: String?, date: String?, query: String?, types: String?, myClasses: Int,
                              offset: Int, limit: Int): Observable<TimetableResponse> =
        api.getTimetable(token, date, query, types, myClasses, offset, limit)
    override fun deleteTimetableEvent(token: String?, eventId: Int): Observable<BaseResponseModel> =
        api.deleteTimetableEvent(token, eventId)

    // Tutor home
    override fun getUserBio(): String? = str("user_bio")
    override fun getUserDob(): String? = str("user_dob")
    override fun getUserImageUrl(): String? = str("user_image_url")
    override fun setVoiceNotesEnabled(value: Int) = put("voice_notes_enabled", value)
    override fun setNotificationEnabled(value: Int) = put("notification_enabled", value)
    override fun setNotificationCount(count: Int) = put("notification_count", count)
    /**
     * Copies the stored set into a new HashSet, so callers can change it without touching the
     * instance the preferences hold. Returns null when nothing is stored.
     */
    override fun getAppSharingFormats(): HashSet<String>? = prefs.getStringSet("app_sharing_formats", null)?.let { HashSet(it) }
    /**
     * A null set removes the key, after which getAppSharingFormats returns null.
     */
    override fun setAppSharingFormats(formats: HashSet<String>?) = prefs.edit().putStringSet("app_sharing_formats", formats).apply()
    override fun getForceUpdate(orgCode: String?, versionName: String?): Observable<ForceUpdateModel> =
        api.getForceUpdate(orgCode, versionName)

    // Student and parent homes, their drawer and sticky course card
    override fun renewalFlag() = int("renewal_pending")
    override fun setIsReviewer(isReviewer: Int) = put("is_reviewer", isReviewer)
    override fun getFabHidden() = int("fab_hidden")
    override fun getOrgThemeColor(): String? = str("org_app_color")
    override fun getActiveSurvey(token: String?): Observable<ActiveSurveyResponse> = api.getActiveSurvey(token)
    override fun getStickyCard(token: String?): Observable<DynamicCardCommonResponseModel> = api.getStickyCard(token)
    override fun dismissStickyCard(token: String?): Observable<BaseResponseModel> = api.dismissStickyCard(token)
    override fun getBatchStatus(token: String?, batchCode: String?): Observable<JsonObject> = api.getBatchStatus(token, batchCode)
    override fun joinBatch(token: String?, params: JsonObject?): Observable<JsonObject> = api.joinBatch(token, params)
    override fun applyCoupon(token: String?, params: JsonObject?): Observable<CourseCouponApplyModel> = api.applyCoupon(token, params)
    override fun getPaymentGateways(token: String?, courseId: String?): Observable<GatewaysPayloadData> =
        api.getPaymentGateways(token, courseId)
    override fun createCart(token: String?, params: JsonObject?): Observable<CartResponse> = api.createCart(token, params)
    override fun releaseCoupon(token: String?, redemptionId: String?): Observable<BaseResponseModel> =
        api.releaseCoupon(token, redemptionId)

    // Offline videos (download tracker)
    override fun getOfflineSyncId() = int("offline_sync_id")
    /**
     * Unwraps data. A reply without data becomes an IllegalStateException carrying the reply's
     * message, which reaches subscribers as onError rather than as a null item.
     */
    override fun getJWSignature(token: String?, url: String?, contentId: String?, isOffline: Boolean): Observable<JWSignatureData> =
        api.getJWSignature(token, url, contentId, isOffline).map { it.data ?: throw IllegalStateException(it.message) }
    /**
     * Sends offline data to the backend; the one-argument saveOfflineData above stores it locally
     * instead.
     */
    override fun saveOfflineData(token: String?, params: JsonObject?): Observable<BaseResponseModel> = api.saveOfflineData(token, params)

    // Login: the contact the last code went to, and the OTP calls
    override fun setMobileCredential(mobile: String?) = put("mobile_credential", mobile)
    override fun setEmailCredential(email: String?) = put("email_credential", email)
    /**
     * Both OTP calls reshape the raw reply through otpData.
     */
    override fun generateOtp(params: JsonObject?): Observable<GenerateOtpResponse> = api.generateOtp(params).map(::otpData)
    override fun resendOtp(params: JsonObject?): Observable<GenerateOtpResponse> = api.resendOtp(params).map(::otpData)
    override fun loginUser(params: JsonObject?): Observable<JsonObject> = api.loginUser(params)

    /**
     * Keeps only the reply's "data" object, parsed as GenerateOtpResponse; the rest of the reply
     * is dropped.
     */
    private fun otpData(answer: JsonObject): GenerateOtpResponse =
        gson.fromJson(answer.getAsJsonObject("data"), GenerateOtpResponse::class.java)

    // Test results (tutor's stats and marks, student's result) and the bulk-upload error list
    override fun getGenericShareSetting(): Int = int("generic_share")
    /**
     * Taken from AppConstants rather than the preferences, so it is unaffected by clearLocalData;
     * getOrgCode below does the same.
     */
    override fun getOrganizationId(): String = AppConstants.getOrgId()
    override fun getBatchTestStats(token: String?, batchTestId: Int, batchCode: String?): Observable<BatchStats> =
        api.getBatchTestStats(token, batchTestId, batchCode).map { it.data ?: throw IllegalStateException(it.message) }
    override fun getStudentTestStats(token: String?, batchTestId: Int, batchCode: String?, studentId: Int?): Observable<StudentTestStatsv2> =
        api.getStudentTestStats(token, batchTestId, batchCode, studentId).map { it.data ?: throw IllegalStateException(it.message) }
    override fun uploadTestMarks(token: String?, batchTestId: Int, params: JsonObject?): Observable<BaseResponseModel> =
        api.uploadTestMarks(token, batchTestId, params)
    override fun updateTestSections(token: String?, batchTestId: Int, params: JsonObject?): Observable<BaseResponseModel> =
        api.updateTestSections(token, batchTestId, params)
    override fun deleteTest(token: String?, batchTestId: Int, batchCode: String?): Observable<BaseResponseModel> =
        api.deleteTest(token, batchTestId, batchCode)
    override fun getReattemptLink(token: String?, batchTestId: Int, studentId: Int?): Observable<TestLinkModel> =
        api.getReattemptLink(token, batchTestId, studentId)
    override fun updateBulkContacts(token: String?, batchCode: String?, params: JsonObject?): Observable<BaseResponseModel> =
        api.updateBulkContacts(token, batchCode, params)

    // Live classes
    override fun getParentId(): Int = int("parent_id")
    /**
     * Derived from the stored user type each time rather than kept as its own flag.
     */
    override fun isTutorAccount(): Boolean = getUserType() == OnboardingUtils.UserRole.TUTOR.value
    override fun getLiveClassMode(): Int = int("live_class_mode")
    override fun getCourseType(): Int = int("course_type")
    override fun getOrgLogoUrl(): String? = str("org_logo_url")
    override fun getWatermarkImage(): String? = str("watermark_image")
    override fun getBannerImageUrl(): String? = str("banner_image_url")
    override fun getSecondaryLabel(): String? = str("secondary_label")
    override fun getFallbackLabel(): String? = str("fallback_label")
    /**
     * Defaults to true when unset, unlike the other flags here, which default to false or 0.
     */
    override fun isLiveEnabled(): Boolean = prefs.getBoolean("live_enabled", true)
    override fun isSessionFlagEnabled(): Boolean = prefs.getBoolean("session_flag", false)
    override fun setLiveSessionId(id: String?) = put("live_session_id", id)
    override fun getSelectedVideoQuality(): String? = str("selected_video_quality")
    override fun createLiveSession(token: String?, params: JsonObject?): Observable<GetExistingSessionResponseModel> = api.createLiveSession(token, params)
    override fun getLiveSession(token: String?, sessionId: String?): Observable<GetExistingSessionResponseModel> = api.getLiveSession(token, sessionId)
    override fun getLiveSessionForEntity(token: String?, entityType: String?, entityId: Int): Observable<GetExistingSessionResponseModel> =
        api.getLiveSessionForEntity(token, entityType, entityId)
    override fun startLiveSession(token: String?, sessionId: String?): Observable<JsonObject> = api.startLiveSession(token, sessionId)
    override fun joinLiveSession(token: String?, sessionId: String?): Observable<JoinHMSSessionResponseModel> = api.joinLiveSession(token, sessionId)
    /**
     * Same session id as joinLiveSession, but answered with the V3 reply model.
     */
    override fun joinLiveSessionV3(token: String?, sessionId: String?): Observable<JoinHmsSessionResponseV3> = api.joinLiveSessionV3(token, sessionId)
    override fun endLiveSession(token: String?, sessionId: String?): Observable<EndLiveClassResponseModel> = api.endLiveSession(token, sessionId)
    override fun getLiveSessionMetaData(token: String?, sessionId: String?): Observable<JsonObject> = api.getLiveSessionMetaData(token, sessionId)
    override fun getLiveStreamUrl(token: String?, sessionId: String?): Observable<JsonObject> = api.getLiveStreamUrl(token, sessionId)
    override fun getLiveStudentCount(token: String?, sessionId: String?): Observable<HybridSessionStudentCount> = api.getLiveStudentCount(token, sessionId)
    // Enquiries
    override fun postEnquiry(token: String?, params: JsonObject?, tutorId: Int?): Observable<BaseResponseModel> =
        api.postEnquiry(token, params, tutorId)
    override fun getTutors(token: String?): Observable<GetTutorResponse> = api.getTutors(token)
    override fun assignEnquiries(token: String?, params: JsonObject?): Observable<BaseResponseModel> =
        api.assignEnquiries(token, params)

    // Assign test
    override fun getBatchDetails(token: String?, batchCode: String?): Observable<BatchDetailsModel> = api.getBatchDetails(token, batchCode)
    override fun getBatchSettings(token: String?, batchId: Int, courseId: Int): Observable<BatchSettingsModel> =
        api.getBatchSettings(token, batchId, courseId)
    override fun getChapters(token: String?, batchId: Int, subjectId: Int): Observable<ListResponse<NameId>> =
        api.getChapters(token, batchId, subjectId)
    override fun getTopics(token: String?, chapterId: Int): Observable<ListResponse<Topic>> = api.getTopics(token, chapterId)
    override fun getTestFolders(token: String?, folderId: String?): Observable<ListResponse<TestFolderListItem>> =
        api.getTestFolders(token, folderId)
    /**
     * The test's JSON decides between create and update. {"batchId":12} calls createTest(token,
     * 12, test); {"batchTestId":7} calls updateTest(token, 7, test); an explicit "batchTestId":
     * null also creates.
     */
    override fun saveTest(token: String?, test: JsonObject): Observable<CreateTestResponse> {
        val id = test.get("batchTestId")
        return if (id == null || id.isJsonNull) api.createTest(token, test.get("batchId").asInt, test)
        else api.updateTest(token, id.asInt, test)
    }
    /**
     * Reads the whole file into memory when subscribed and Base64-encodes it with NO_WRAP, so the
     * content has no line breaks inside the JSON string. A read error reaches subscribers as
     * onError, and flatMap then sends the built body.
     */
    override fun uploadFile(token: String?, file: File): Observable<JsonObject> = Observable.fromCallable {
        JsonObject().apply {
            addProperty("fileName", file.name)
            addProperty("content", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
        }
    }.flatMap { api.uploadFile(token, it) }
    // Messages: compose (SMS count, broadcast, enquiry SMS, batch message), batches, chats, recipients
    override fun getSmsCountDetails(token: String?, params: JsonObject?): Observable<SmsCountModel> =
        api.getSmsCountDetails(token, params).doOnNext { answer -> answer.smsCountDetailModel?.let { put("remaining_sms", it.remainingSms) } }
    override fun broadcastMessage(token: String?, params: JsonObject?): Observable<BaseResponseModel> = api.broadcastMessage(token, params)
    override fun sendEnquirySmsRequest(token: String?, enquiryId: Int, caretakerId: Int?, params: JsonObject?): Observable<BaseResponseModel> =
        api.sendEnquirySms(token, enquiryId, caretakerId, params)
    override fun sendMessageRequest(token: String?, params: JsonObject?): Observable<BaseResponseModel> = api.sendMessage(token, params)
    /**
     * Each type gets its own key. Type "batch" reads "sms_sent_count_batch", and a null type reads
     * "sms_sent_count_null"; setSmsSentCount writes the same key.
     */
    override fun getRecipientCount(type: String?) = int("sms_sent_count_$type")
    override fun setSmsSentCount(type: String?, count: Int) = put("sms_sent_count_$type", count)
    /**
     * Reads the count that getSmsCountDetails caches whenever its reply carries SMS details; 0
     * before any such reply or after clearLocalData.
     */
    override fun getRemainingSms() = int("remaining_sms")
    /**
     * One of three getBatches overloads, each calling a different ApiService method with its own
     * reply type.
     */
    override fun getBatches(token: String?, page: Int): Observable<GetBatchesModel> = api.getBatches(token, page)
    override fun getBatchList(token: String?): Observable<BatchListModel> = api.getBatchList(token)
    /**
     * Conversation, message, filter, template and homework replies are unwrapped through data.
     */
    override fun openConversation(token: String?, params: JsonObject?): Observable<Conversation> =
        api.openConversation(token, params).map { data(it, Conversation::class.java) }
    override fun getConversation(token: String?, conversationId: String?): Observable<Conversation> =
        api.getConversation(token, conversationId).map { data(it, Conversation::class.java) }
    override fun sendChatMessage(token: String?, conversationId: String?, params: JsonObject?): Observable<MessageV2> =
        api.sendChatMessage(token, conversationId, params).map { data(it, MessageV2::class.java) }
    override fun reportChat(token: String?, conversationId: String?, params: JsonObject?): Observable<ReportChatModel> =
        api.reportChat(token, conversationId, params)
    override fun getChatFilters(token: String?): Observable<ChatFilters> = api.getChatFilters(token).map { data(it, ChatFilters::class.java) }
    /**
     * The TypeToken keeps ChatUser as the element type; without it the list would hold maps.
     */
    override fun getChatRecipients(token: String?, types: String?, batches: String?, courses: String?, appDownloads: String?): Observable<ArrayList<ChatUser>> =
        api.getChatRecipients(token, types, batches, courses, appDownloads)
            .map { gson.fromJson<ArrayList<ChatUser>>(it.get("data"), object : TypeToken<ArrayList<ChatUser>>() {}.type) }
    override fun getNotificationRecipients(token: String?, type: String?): Observable<NotificationRecipientsModel> =
        api.getNotificationRecipients(token, type)
    override fun getTemplateForm(token: String?, templateId: String?, courseId: String?, batchId: String?): Observable<TemplateForm> =
        api.getTemplateForm(token, templateId, courseId, batchId).map { data(it, TemplateForm::class.java) }

    /**
     * Parses the reply's "data" member as the given class. An absent member gives null from Gson,
     * which RxJava 2 does not accept as an item, so the stream ends with an error.
     */
    private fun <T> data(answer: JsonObject, type: Class<T>): T = gson.fromJson(answer.get("data"), type)
    // Coupons: the organisation's currency (stored with its details), and the coupon calls
    override fun getCurrencySymbol(): String? = str("currency_symbol")
    /**
     * Reads the flag setPostfix stores with the organisation's details; 0 when unset.
     */
    override fun getPostfix() = int("postfix")
    override fun getCouponDetails(token: String?, code: String?): Observable<CouponBaseModel> = api.getCouponDetails(token, code)
    override fun checkCouponCode(token: String?, code: String?): Observable<CouponBaseModel> = api.checkCouponCode(token, code)
    override fun checkCouponDiscount(token: String?, percent: Int): Observable<CouponBaseModel> = api.checkCouponDiscount(token, percent)
    override fun createCoupon(token: String?, coupon: CouponCreateModel?): Observable<CouponBaseModel> = api.createCoupon(token, coupon)
    override fun updateCoupon(token: String?, code: String?, coupon: CouponCreateModel?): Observable<CouponBaseModel> =
        api.updateCoupon(token, code, coupon)

    // Live classes: the courses a class can be held for (a page, searched), and their folders
    override fun getLiveCourses(token: String?, page: Int, limit: Int, query: String?, courseIds: String?): Observable<CourseListModel> =
        api.getLiveCourses(token, page, limit, query, courseIds)
            .map { gson.fromJson(it.getAsJsonObject("data"), CourseListModel::class.java) }
    override fun getCourseFolders(token: String?, courseIds: String?, parentFolderId: Int?): Observable<ListResponse<FolderDetailsResult>> =
        api.getCourseFolders(token, courseIds, parentFolderId)
    // Online player: signed addresses of hosted videos, watch statistics, the moving mark's setting
    override fun getSignedUrl(token: String?, url: String?, contentId: String?): Observable<String> =
        api.getSignedUrl(token, url, contentId).map { it.data?.get("url")?.asString ?: throw IllegalStateException(it.message) }
    override fun sendVideoStats(token: String?, contentId: String?, params: JsonObject?): Observable<BaseResponseModel> =
        api.sendVideoStats(token, contentId, params)
    override fun sendSubscriberData(token: String?, params: JsonObject?): Observable<BaseResponseModel> =
        api.sendSubscriberData(token, params)
    override fun getScreenRotationFlag(): Int = int("screen_rotation")
    // Homework: a student's homework and its submission
    override fun getVoiceNotesEnabled() = int("voice_notes_enabled")
    /**
     * Unwraps data into AssignmentStudentDetail. Submit and resubmit below pass their reply
     * through unchanged.
     */
    override fun getHomeworkDetail(token: String?, homeworkId: Int): Observable<AssignmentStudentDetail> =
        api.getHomeworkDetail(token, homeworkId).map { data(it, AssignmentStudentDetail::class.java) }
    override fun submitHomework(token: String?, homeworkId: Int, params: JsonObject?): Observable<BaseResponseModel> =
        api.submitHomework(token, homeworkId, params)
    override fun resubmitHomework(token: String?, homeworkId: Int, params: JsonObject?): Observable<BaseResponseModel> =
        api.resubmitHomework(token, homeworkId, params)

    /**
     * PREFS is public so other code can open the same file. The key constants tie setters, getters
     * and clearLocalData's keep set together; renaming a key string leaves values stored under the
     * old name unread and unkept.
     */
    companion object {
        const val PREFS = "valmera_prefs"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_LOGIN_MODE = "login_mode"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_TYPE = "user_type"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_USER_MOBILE = "user_mobile"
        private const val KEY_PREVIOUS_USER_ID = "previous_user_id"
        private const val KEY_PENDING_UPGRADE = "pending_upgrade"
        private const val KEY_CHILDREN_JSON = "children_json"
        private const val KEY_ACTIVE_STUDENT_ID = "active_student_id"
        private const val KEY_PLAN_TYPE = "plan_type"
        private const val KEY_ORG_SETTINGS = "org_settings"
        private const val KEY_ORGANIZATION_JSON = "organization_json"
        private const val KEY_CARDS = "fetch_cards_response"
        private const val KEY_OFFLINE_DATA = "offline_data"
    }

    // Sign-up
    override fun signUp(params: JsonObject?): Observable<JsonObject> = api.signUp(params)
    override fun createAppointment(params: JsonObject?): Observable<BaseResponseModel> = api.createAppointment(params)
    /**
     * Parses JSON stored under deeplink_data. Returns null when the key is absent.
     */
    override fun getDeeplinkData(): DeeplinkModel? = str("deeplink_data")?.let { gson.fromJson(it, DeeplinkModel::class.java) }

    override fun getOrgCode(): String = AppConstants.getOrgCode()
    // Fees: unpaid and upcoming instalments, a student's payments, reminders, batches to filter by
    override fun getTutorFeeTransactions(token: String?, status: String?, query: String?, limit: Int, offset: Int, startDate: String?,
                                         endDate: String?, tutorId: Int?, batchIds: String?): Observable<FeeTransactionModel> =
        api.getFeeTransactions(token, status, query, limit, offset, startDate, endDate, tutorId, batchIds)
    /**
     * Takes the same filters as getTutorFeeTransactions minus status and paging, so a list and its
     * summary can be asked for with one set of values.
     */
    override fun getTutorUnpaidSummary(token: String?, query: String?, startDate: String?, endDate: String?, tutorId: Int?,
                                       batchIds: String?): Observable<UnpaidSummaryModel> =
        api.getUnpaidSummary(token, query, startDate, endDate, tutorId, batchIds)
    override fun getUpcomingSummaryByBatches(token: String?, query: String?, startDate: String?, endDate: String?, tutorId: Int?,
                                             batchIds: String?): Observable<UpcomingSummaryModel> =
        api.getUpcomingSummary(token, query, startDate, endDate, tutorId, batchIds)
    override fun getStudentTransactions(token: String?, studentId: Int, type: String?, tutorId: Int?): Observable<FeeTransactionModel> =
        api.getStudentTransactions(token, studentId, type, tutorId)
    override fun getStudentSummary(token: String?, studentId: Int, tutorId: Int?): Observable<StudentSummaryModel> =
        api.getStudentSummary(token, studentId, tutorId)
    override fun sendFeeReminder(token: String?, userFeeId: Int, instalmentId: Int, tutorId: Int?): Observable<SendReminderModel> =
        api.sendFeeReminder(token, userFeeId, instalmentId, tutorId)
    /**
     * Here tutorId is a String, unlike the Int? the fee calls above take.
     */
    override fun getBatches(token: String?, tutorId: String?, query: String?): Observable<TotalBatchesModel> =
        api.getTotalBatches(token, tutorId, query)
    // Home pages: the user's batches
    override fun getBatches(token: String?): Observable<BatchListResponse> = api.getBatches(token)

    // Create class: a batch's subjects and faculties, saving its class timings
    override fun getBatchSubjects(token: String?, batchId: Int): Observable<NameIdListResponse> = api.getBatchSubjects(token, batchId)
    override fun getBatchFaculties(token: String?, batchId: Int): Observable<NameIdListResponse> = api.getBatchFaculties(token, batchId)
    override fun saveBatchTimings(token: String?, batchId: Int, params: JsonObject?): Observable<BaseResponseModel> =
        api.saveBatchTimings(token, batchId, params)
    // Profile and forms: parent details, KYC survey, address
    override fun addParent(token: String?, studentId: Int, params: JsonObject?): Observable<BaseResponseModel> = api.addParent(token, studentId, params)
    override fun updateParent(token: String?, parentId: Int, params: JsonObject?): Observable<BaseResponseModel> = api.updateParent(token, parentId, params)
    /**
     * Keeps only the reply's data.
     */
    override fun getSurvey(token: String?, surveyId: String?): Observable<SurveyResponseData> = api.getSurvey(token, surveyId).map { it.data }
    override fun submitSurvey(token: String?, surveyId: String?, params: JsonObject?): Observable<BaseResponseModel> = api.submitSurvey(token, surveyId, params)
    override fun addAddress(token: String?, params: JsonObject?): Observable<AddressResponse> = api.addAddress(token, params)
    override fun updateAddress(token: String?, addressId: Int, params: JsonObject?): Observable<AddressResponse> = api.updateAddress(token, addressId, params)
    // Web pages: the user's hash in their addresses is the SHA-256 (hex) of the session's token, so
    // the token itself stays out of addresses; the backend hashes its tokens to find the user
    override fun getHash(): String? = getAuthToken()?.let { token ->
        MessageDigest.getInstance("SHA-256").digest(token.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    // Install referrer: its UTM values, each under its own name
    override fun setUtmValue(name: String, value: String?) = put(name, value)
    /**
     * The name is used directly as the key, so UTM values share the file's key space: a name such
     * as "user_name" would read that key's value. clearLocalData removes them like any other key.
     */
    override fun getUtmValue(name: String): String? = str(name)

    // Live class chat and polls (inclass-chat)
    override fun getLiveChatMessages(token: String?, sessionId: String?): Observable<List<co.valmera.app.data.model.antmedia.SendNewMessage>> =
        api.getLiveChatMessages(token, sessionId).map { gson.fromJson(it.get("data"), Array<co.valmera.app.data.model.antmedia.SendNewMessage>::class.java).toList() }
    /**
     * Builds the body {"message": message}; a null message is sent as JSON null.
     */
    override fun sendLiveChatMessage(token: String?, sessionId: String?, message: String?): Observable<co.valmera.app.data.model.antmedia.SendNewMessage> =
        api.sendLiveChatMessage(token, sessionId, JsonObject().apply { addProperty("message", message) }).map { data(it, co.valmera.app.data.model.antmedia.SendNewMessage::class.java) }
    /**
     * Parses into an array class and then a list. The array class keeps the element type, so no
     * TypeToken is needed.
     */
    override fun getLivePolls(token: String?, sessionId: String?): Observable<List<co.valmera.app.data.model.antmedia.CreatedPollData>> =
        api.getLivePolls(token, sessionId).map { gson.fromJson(it.get("data"), Array<co.valmera.app.data.model.antmedia.CreatedPollData>::class.java).toList() }
    /**
     * The option index is sent as a string property in the body, under the name "optionIndex".
     */
    override fun submitLivePollAnswer(token: String?, sessionId: String?, pollId: String?, optionIndex: String?): Observable<co.valmera.app.data.model.antmedia.PollResultDataHMS> =
        api.submitLivePollAnswer(token, sessionId, pollId, JsonObject().apply { addProperty("optionIndex", optionIndex) })
            .map { data(it, co.valmera.app.data.model.antmedia.PollResultDataHMS::class.java) }
}
