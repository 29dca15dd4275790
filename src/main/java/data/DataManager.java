/*
 * Declares, as one interface, the reads and writes the app's screens make on values stored on the
 * device and on the backend. Plain getters and setters cover the signed-in user, their roles and
 * the organisation's settings. Backend calls hand their answer back as an RxJava Observable, and
 * most of them take the auth token as their first argument. The few methods with bodies are fee
 * and batch defaults, and each forwards to another method declared here, passing null for any
 * argument its shorter form lacks. Some names are overloaded (getOrgSettings, saveOfflineData and
 * three getBatches forms), so the argument list alone decides which one runs.
 */
package data;

import co.valmera.app.data.model.base.ActiveSurveyResponse;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel;
import co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount;
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel;
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3;
import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.BatchListResponse;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.bundlerecommendation.CartResponse;
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel;
import co.valmera.app.data.model.enquiry.GetTutorResponse;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.jwplayer.JWSignatureData;
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.base.NameIdListResponse;
import co.valmera.app.data.model.batch.list.TotalBatchesModel;
import co.valmera.app.data.model.payments.SendReminderModel;
import co.valmera.app.data.model.payments.studentpayments.StudentSummaryModel;
import co.valmera.app.data.model.payments.transactions.FeeTransactionModel;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.data.model.tabs.BottomTabsResponse;
import co.valmera.app.data.model.timetable.TimetableResponse;
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel;
import co.valmera.app.data.model.base.ListResponse;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.details.BatchDetailsModel;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.freeresources.TestFolderListItem;
import co.valmera.app.data.model.tests.CreateTestResponse;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.utils.OnboardingUtils;
import co.valmera.app.data.model.homework.AssignmentStudentDetail;
import co.valmera.app.data.model.grow.videos.TemplateForm;
import co.valmera.app.data.model.notifications.NotificationRecipientsModel;
import co.valmera.app.data.model.chatV2.filters.ChatFilters;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.batch.list.BatchListModel;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.sms.SmsCountModel;

import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.data.model.student.TestLinkModel;
import com.google.gson.JsonObject;

import address.AddressResponse;
import co.valmera.app.data.model.kycSurvey.SurveyResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import co.valmera.app.data.model.coupon.CouponCreateModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;
import co.valmera.app.data.model.liveClasses.FolderDetailsResult;
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel;

/**
 * The app's one door to its data: values stored on the device and calls to the backend.
 * Where the code reads one stored value under two names, both names use the same key.
 */
public interface DataManager {

    // Session and user
    String getAuthToken();

    String getAccessToken();

    /**
     * Each token setter writes one value. A refresh that returns new values must call
     * setAuthToken, setRefreshToken and setTokenExpiryTime one by one, because no method here sets
     * them together.
     */
    void setAuthToken(String token);

    String getRefreshToken();

    void setRefreshToken(String refreshToken);

    /**
     * The expiry is passed as a String rather than a number, and no getter for it is declared
     * here.
     */
    void setTokenExpiryTime(String tokenExpiryTime);

    void setMobileToken(String mobileToken);

    void setLoginMode(OnboardingUtils.LoginMode mode);

    boolean isLoggedIn();

    int getUserId();

    void setUserId(int id);

    int getUserType();

    /**
     * Takes a boxed Integer while getUserType returns a primitive int, so the two sides do not
     * share a type.
     */
    void setUserType(Integer type);

    String getUserName();

    void setUserName(String name);

    String getUserEmail();

    String getEmail();

    void setUserEmail(String email);

    String getUserMobile();

    String getMobile();

    void setUserMobile(String mobile);

    void setUserImageUrl(String url);

    void setUserDob(String dob);

    void setUserBio(String bio);

    void setRenewalPending(int renewalPending);

    void setUserCreatedDate(String date);

    void setSubAdmin(int subAdmin);

    void setSmsNotifications(int value);

    void setEmailNotifications(int value);

    void setPushNotifications(int value);

    void setSoundEnabled(boolean enabled);

    int getStatusCode();

    int getPreviousUserId();

    void setPreviousUserId(int id);

    int getPendingUpgrade();

    /**
     * Resets what getPendingUpgrade reports; this interface declares no setter that raises it
     * again.
     */
    void clearPendingUpgrade();

    long getPendingSyncTime();

    int getApprovalStatus();

    boolean isAccessRestricted();

    boolean isOfflineMode();

    String getGuestToken();

    void setGuestId(int guestId);

    // Roles
    void setStudentId(int studentId);

    /**
     * Parents and children come in as raw JSON text, not parsed models. getStudentsJson is the
     * only JSON reader among the role methods.
     */
    void setParentsJson(String json);

    void setParentId(int parentId);

    void setChildrenJson(String json);

    String getStudentsJson();

    /**
     * Separate from getSelectedStudentId, and only this active id has a setter in this interface.
     */
    int getActiveStudentId();

    void setActiveStudentId(int studentId);

    int getSelectedStudentId();

    int getTutorId();

    void setTutorId(int tutorId);

    int getSelectedTutorId();

    /**
     * Setting this also changes what getCaretakerTutorId returns, because that default reads
     * nothing else.
     */
    void setSelectedTutorId(int tutorId);

    /**
     * Boxed Long, unlike most setters here, which take primitives.
     */
    void setPremiumExpiry(Long expiry);

    void setPremiumStatus(int status);

    void setPremiumType(String type);

    String getPlanType();

    void setUpgradeToProJson(String json);

    float getTaxPercent();

    void setTaxPercent(float taxPercent);

    // Organisation
    OrgSettingsResponse getOrgSettings();

    /**
     * Stores the parsed settings model that the no-argument getOrgSettings returns. The
     * four-argument getOrgSettings further down is the backend request, and nothing declared here
     * links the two, so a fetched answer is stored only when a caller passes it here.
     */
    void setOrgSettings(OrgSettingsResponse settings);

    void setOrganizationJson(String json);

    String getOrganizationDetailsJson();

    /**
     * Returns a parsed OrganizationDetails, while getOrganizationDetailsJson returns text.
     * setOrganizationJson is the one setter beside them.
     */
    OrganizationDetails organization();

    ArrayList<HelpVideoData> getHelpVideos();

    void setHelpVideos(ArrayList<HelpVideoData> helpVideos);

    /**
     * Organisation flags are passed as int rather than boolean, and setCustomBuild is the
     * exception. Only some flags have getters here, for example setCurrencySymbol and setPostfix,
     * which getCurrencySymbol and getPostfix read back.
     */
    void setStoreEnabled(int value);

    void setGenericShareEnabled(int value);

    void setGroupStudyEnabled(int value);

    void setYoutubeKey(String value);

    void setYoutubeHtml(String value);

    void setWatermarkActive(int value);

    void setFacebookAppId(String value);

    void setFacebookClientToken(String value);

    void setTotalStudents(int value);

    void setOrgCreatedDate(String value);

    void setTotalSignedUp(int value);

    void setTotalStudyMaterial(int value);

    void setAppUsageStartDate(String value);

    void setWebSocketEnabled(int value);

    void setRestrictScreenCast(int value);

    void setCurrencySymbol(String value);

    void setInternationalFormat(int value);

    void setPostfix(int value);

    void setAppIconUrl(String value);

    void setOrgName(String value);

    void setContactUsJson(String value);

    void setSendSmsEnabled(int value);

    void setNewStoreUi(int value);

    void setNewLoader(int value);

    void setWebStoreEnabled(int value);

    void setWebStoreUrl(String value);

    void setOrgAppColor(String value);

    void setImgMarketing(String value);

    void setDiy(int value);

    void setCustomBuild(boolean value);

    void setActiveSubscriber(int value);

    void setOfflineDeletionOnLogout(int value);

    void setOfflineCheckMaxHours(int value);

    void setCanAssignLiveClass(int value);

    void setCourseMultipleValidityEnabled(int value);

    /**
     * Keeps a raw JsonObject, the same type fetchCards emits, so an answer can be stored unchanged
     * and read back by getFetchCardsResponse.
     */
    void setFetchCardsResponse(JsonObject cards);

    JsonObject getFetchCardsResponse();

    // Clearing
    void clearAuthData();

    /**
     * Takes the name, phone and email as arguments, unlike clearAuthData and clearLocalData, which
     * take none.
     */
    void clearUserIdentity(String name, String phone, String email);

    void clearLocalData();

    // Device data waiting to be synced; a logout keeps what it saves
    Single<List<Object>> getSyncObservable();

    /**
     * Takes a raw List, so the compiler checks no element type. The same name with a token and a
     * JsonObject, in the offline videos section, is a backend call, not this local save.
     */
    void saveOfflineData(List offlineData);

    // Backend
    Observable<OrgSettingsResponse> getOrgSettings(int orgId, String orgCode, String deviceId, String timezone);

    /**
     * Returns a raw JsonObject rather than a model, so callers read its fields by name.
     */
    Observable<JsonObject> getUserDetails(String token);

    Observable<OrgDetailsResponse> fetchOrganization(String token);

    /**
     * Same parameters and return type as fetchOrganization, but a separate declaration, so an
     * implementation can serve each one differently.
     */
    Observable<OrgDetailsResponse> getOrgDetails(String token);

    Observable<BottomTabsResponse> getBottomTabs(String token);

    Observable<JsonObject> fetchCards(String token, String query);

    /**
     * Takes no token argument, only the request body.
     */
    Observable<AuthTokenModel> refreshAuthToken(JsonObject params);

    Observable<BaseResponseModel> requestPushRegistration(String token, JsonObject params);

    /**
     * tutorId is a boxed Integer, as in the fee calls below, so null can be passed where an int
     * parameter would not allow it.
     */
    Observable<FeeSettingsModel> getFeeSettings(String token, Integer tutorId);

    Observable<CreateLeadResponse> payInstalment(String token, JsonObject params);

    // Timetable tab (tutor, student and parent homes)
    Observable<TimetableResponse> getTimetable(String token, String date, String query, String types, int myClasses,
                                               int offset, int limit);

    /**
     * Identifies the event by its int id alone, besides the token.
     */
    Observable<BaseResponseModel> deleteTimetableEvent(String token, int eventId);

    // Tutor home
    String getUserBio();

    String getUserDob();

    String getUserImageUrl();

    void setVoiceNotesEnabled(int value);

    void setNotificationEnabled(int value);

    void setNotificationCount(int count);

    /** The app-sharing formats already offered; null until one has been. */
    HashSet<String> getAppSharingFormats();

    /**
     * Takes the same concrete HashSet type the getter returns.
     */
    void setAppSharingFormats(HashSet<String> formats);

    /**
     * Needs no token, only the org code (see getOrgCode) and the app's version name.
     */
    Observable<ForceUpdateModel> getForceUpdate(String orgCode, String versionName);

    // Student and parent homes, their drawer and sticky course card
    int renewalFlag();

    void setIsReviewer(int isReviewer);

    int getFabHidden();

    String getOrgThemeColor();

    Observable<ActiveSurveyResponse> getActiveSurvey(String token);

    Observable<DynamicCardCommonResponseModel> getStickyCard(String token);

    Observable<BaseResponseModel> dismissStickyCard(String token);

    Observable<JsonObject> getBatchStatus(String token, String batchCode);

    Observable<JsonObject> joinBatch(String token, JsonObject params);

    Observable<CourseCouponApplyModel> applyCoupon(String token, JsonObject params);

    Observable<GatewaysPayloadData> getPaymentGateways(String token, String courseId);

    Observable<CartResponse> createCart(String token, JsonObject params);

    /**
     * Identifies the coupon hold by a String redemption id rather than by the coupon code.
     */
    Observable<BaseResponseModel> releaseCoupon(String token, String redemptionId);

    // Offline videos (download tracker)
    int getOfflineSyncId();

    /**
     * The boolean asks for a signature for offline playback; the call returns a JWSignatureData
     * model.
     */
    Observable<JWSignatureData> getJWSignature(String token, String url, String contentId, boolean isOffline);

    /**
     * Backend overload of saveOfflineData. It differs from the local List form only by its token
     * and JsonObject arguments.
     */
    Observable<BaseResponseModel> saveOfflineData(String token, JsonObject params);

    // Login
    void setMobileCredential(String mobile);

    void setEmailCredential(String email);

    Observable<GenerateOtpResponse> generateOtp(JsonObject params);

    /**
     * Same argument and answer types as generateOtp, so a resend screen can reuse the same
     * response handling.
     */
    Observable<GenerateOtpResponse> resendOtp(JsonObject params);

    /**
     * Like signUp and createAppointment, this call takes no token, because it runs before one
     * exists.
     */
    Observable<JsonObject> loginUser(JsonObject params);

    // Sign-up
    Observable<JsonObject> signUp(JsonObject params);

    Observable<BaseResponseModel> createAppointment(JsonObject params);

    /** A deeplink kept to be opened once the user is in; null when none waits. */
    DeeplinkModel getDeeplinkData();

    String getOrgCode();
    // Fees: unpaid and upcoming instalments, a student's payments, reminders, batches to filter by
    Observable<FeeTransactionModel> getTutorFeeTransactions(String token, String status, String query, int limit, int offset,
                                                            String startDate, String endDate, Integer tutorId, String batchIds);

    /**
     * Its parameter list matches getTutorFeeTransactions and forwards every argument in the same
     * order, so it adds no behaviour. An implementation that overrides only
     * getTutorFeeTransactions changes both methods.
     */
    default Observable<FeeTransactionModel> getFeeTransactionsByBatches(String token, String status, String query, int limit, int offset,
                                                                        String startDate, String endDate, Integer tutorId, String batchIds) {
        // Limit comes before offset in both signatures. A call with limit 20 and offset 40 reaches
        // the abstract method as 20 and 40, not swapped.
        return getTutorFeeTransactions(token, status, query, limit, offset, startDate, endDate, tutorId, batchIds);
    }

    /**
     * The form without batches, for callers that filter by no batch.
     */
    default Observable<FeeTransactionModel> getFeeTransactions(String token, String status, String query, int limit, int offset,
                                                               String startDate, String endDate, Integer tutorId) {
        // Example: getFeeTransactions(token, s, q, 20, 0, start, end, 7) becomes
        // getTutorFeeTransactions(token, s, q, 20, 0, start, end, 7, null).
        return getTutorFeeTransactions(token, status, query, limit, offset, startDate, endDate, tutorId, null);
    }

    /**
     * The abstract unpaid call, which takes batchIds. For upcoming instalments the abstract one is
     * named getUpcomingSummaryByBatches instead, so the naming pattern differs between the two.
     */
    Observable<UnpaidSummaryModel> getTutorUnpaidSummary(String token, String query, String startDate, String endDate,
                                                         Integer tutorId, String batchIds);

    default Observable<UnpaidSummaryModel> getUnpaidSummary(String token, String query, String startDate, String endDate, Integer tutorId) {
        // Passes null for batchIds; every other argument goes through unchanged.
        return getTutorUnpaidSummary(token, query, startDate, endDate, tutorId, null);
    }

    Observable<UpcomingSummaryModel> getUpcomingSummaryByBatches(String token, String query, String startDate, String endDate,
                                                                 Integer tutorId, String batchIds);

    default Observable<UpcomingSummaryModel> getUpcomingSummary(String token, String query, String startDate, String endDate, Integer tutorId) {
        // Same as getUnpaidSummary: batchIds becomes null and the other five arguments are passed
        // as given.
        return getUpcomingSummaryByBatches(token, query, startDate, endDate, tutorId, null);
    }

    /**
     * studentId is a primitive int while tutorId is a boxed Integer, so only the tutor may be left
     * null.
     */
    Observable<FeeTransactionModel> getStudentTransactions(String token, int studentId, String type, Integer tutorId);

    Observable<StudentSummaryModel> getStudentSummary(String token, int studentId, Integer tutorId);

    /**
     * Names both the user fee and the single instalment to remind about.
     */
    Observable<SendReminderModel> sendFeeReminder(String token, int userFeeId, int instalmentId, Integer tutorId);

    /**
     * Takes tutorId as a String, while the fee calls above take an Integer, so a caller that has
     * the int must convert it. Two other getBatches overloads, one with only a token and one with
     * a page number, return different models.
     */
    Observable<TotalBatchesModel> getBatches(String token, String tutorId, String query);

    default Observable<TotalBatchesModel> getTotalBatches(String token, String tutorId, String query) {
        // Forwards all three arguments unchanged to this three-argument getBatches.
        return getBatches(token, tutorId, query);
    }

    /** The caretaker tutor the fee screens filter by; the selected tutor under another name. */
    default int getCaretakerTutorId() {
        // Returns an int, and the fee calls take an Integer tutorId, so passing this value
        // autoboxes and never passes null.
        return getSelectedTutorId();
    }
    // Test results (tutor's stats and marks, student's result) and the bulk-upload error list

    int getGenericShareSetting();

    /**
     * Returned as a String, while the backend getOrgSettings takes orgId as an int. Feeding one
     * into the other needs a conversion.
     */
    String getOrganizationId();

    Observable<BatchStats> getBatchTestStats(String token, int batchTestId, String batchCode);

    /**
     * Unlike getBatchTestStats, it also takes a boxed studentId, so the student can be left null.
     */
    Observable<StudentTestStatsv2> getStudentTestStats(String token, int batchTestId, String batchCode, Integer studentId);

    Observable<BaseResponseModel> uploadTestMarks(String token, int batchTestId, JsonObject params);

    Observable<BaseResponseModel> updateTestSections(String token, int batchTestId, JsonObject params);

    /**
     * Deleting needs the batch code as well as the test id, like the stats calls.
     */
    Observable<BaseResponseModel> deleteTest(String token, int batchTestId, String batchCode);

    Observable<TestLinkModel> getReattemptLink(String token, int batchTestId, Integer studentId);

    Observable<BaseResponseModel> updateBulkContacts(String token, String batchCode, JsonObject params);
    // Live classes
    int getParentId();

    boolean isTutorAccount();

    int getLiveClassMode();

    int getCourseType();


    String getOrgLogoUrl();

    String getWatermarkImage();

    String getBannerImageUrl();

    String getSecondaryLabel();

    String getFallbackLabel();

    boolean isLiveEnabled();

    boolean isSessionFlagEnabled();

    /**
     * Stores the id as a String, the same type the sessionId parameters below take.
     */
    void setLiveSessionId(String id);

    String getSelectedVideoQuality();

    Observable<GetExistingSessionResponseModel> createLiveSession(String token, JsonObject params);

    Observable<GetExistingSessionResponseModel> getLiveSession(String token, String sessionId);

    /**
     * Looks a session up by the entity it belongs to, not by session id. It returns the same model
     * as createLiveSession and getLiveSession.
     */
    Observable<GetExistingSessionResponseModel> getLiveSessionForEntity(String token, String entityType, int entityId);

    Observable<JsonObject> startLiveSession(String token, String sessionId);

    Observable<JoinHMSSessionResponseModel> joinLiveSession(String token, String sessionId);

    /**
     * Takes the same arguments as joinLiveSession but answers with a different model, so a caller
     * chooses by which model it parses.
     */
    Observable<JoinHmsSessionResponseV3> joinLiveSessionV3(String token, String sessionId);

    Observable<EndLiveClassResponseModel> endLiveSession(String token, String sessionId);

    Observable<JsonObject> getLiveSessionMetaData(String token, String sessionId);

    Observable<JsonObject> getLiveStreamUrl(String token, String sessionId);

    Observable<HybridSessionStudentCount> getLiveStudentCount(String token, String sessionId);
    // Home pages: the user's batches
    Observable<BatchListResponse> getBatches(String token);

    // Create class: a batch's subjects and faculties, saving its class timings
    Observable<NameIdListResponse> getBatchSubjects(String token, int batchId);

    Observable<NameIdListResponse> getBatchFaculties(String token, int batchId);

    /**
     * Sends the timings as a JsonObject body for the batch given by its int id.
     */
    Observable<BaseResponseModel> saveBatchTimings(String token, int batchId, JsonObject params);
    // Profile and forms: parent details, KYC survey, address
    Observable<BaseResponseModel> addParent(String token, int studentId, JsonObject params);

    /**
     * Updating is keyed by parentId, while addParent is keyed by the studentId the parent is added
     * to.
     */
    Observable<BaseResponseModel> updateParent(String token, int parentId, JsonObject params);

    Observable<SurveyResponseData> getSurvey(String token, String surveyId);

    Observable<BaseResponseModel> submitSurvey(String token, String surveyId, JsonObject params);

    Observable<AddressResponse> addAddress(String token, JsonObject params);

    /**
     * Keyed by addressId, while addAddress takes only the body. Both answer with an
     * AddressResponse.
     */
    Observable<AddressResponse> updateAddress(String token, int addressId, JsonObject params);
    // Web pages: the user's hash in their addresses
    String getHash();

    // Install referrer: its UTM values, each under its own name
    void setUtmValue(String name, String value);

    String getUtmValue(String name);
    // Enquiries
    Observable<BaseResponseModel> postEnquiry(String token, JsonObject params, Integer tutorId);

    Observable<GetTutorResponse> getTutors(String token);

    Observable<BaseResponseModel> assignEnquiries(String token, JsonObject params);

    // Assign test
    Observable<BatchDetailsModel> getBatchDetails(String token, String batchCode);

    /**
     * Takes both the batch id and the course id.
     */
    Observable<BatchSettingsModel> getBatchSettings(String token, int batchId, int courseId);

    Observable<ListResponse<NameId>> getChapters(String token, int batchId, int subjectId);

    /**
     * Takes only a chapter id, with no batch or subject.
     */
    Observable<ListResponse<Topic>> getTopics(String token, int chapterId);

    /**
     * The folder id is a String here, while getCourseFolders takes an Integer parent folder id.
     */
    Observable<ListResponse<TestFolderListItem>> getTestFolders(String token, String folderId);

    /** Creates the test, or updates it when it has a batchTestId. */
    Observable<CreateTestResponse> saveTest(String token, JsonObject test);

    /** Uploads a file of the device; the answer holds the url it is served at (data.url). */
    Observable<JsonObject> uploadFile(String token, File file);

    // Online player: signed addresses of hosted videos, watch statistics, the moving mark's setting
    Observable<String> getSignedUrl(String token, String url, String contentId);

    Observable<BaseResponseModel> sendVideoStats(String token, String contentId, JsonObject params);

    Observable<BaseResponseModel> sendSubscriberData(String token, JsonObject params);

    /**
     * A boxed Integer, unlike most flag getters here, which return int.
     */
    Integer getScreenRotationFlag();
    // Messages: compose (SMS count, broadcast, enquiry SMS, batch message), batches, chats, recipients
    Observable<SmsCountModel> getSmsCountDetails(String token, JsonObject params);

    Observable<BaseResponseModel> broadcastMessage(String token, JsonObject params);

    /**
     * The enquiry id is an int and the caretaker a boxed Integer, so the caretaker may be passed
     * as null.
     */
    Observable<BaseResponseModel> sendEnquirySmsRequest(String token, int enquiryId, Integer caretakerId, JsonObject params);

    Observable<BaseResponseModel> sendMessageRequest(String token, JsonObject params);

    /** Messages of this type sent from this device (stored under the same key setSmsSentCount writes). */
    int getRecipientCount(String type);

    void setSmsSentCount(String type, int count);

    /** The organisation's SMS left, as the last SMS count gave it. */
    int getRemainingSms();

    /**
     * The paged overload of getBatches. It returns GetBatchesModel, unlike the other two forms.
     */
    Observable<GetBatchesModel> getBatches(String token, int page);

    Observable<BatchListModel> getBatchList(String token);

    /**
     * Opens a conversation from a request body. The calls after it address it by its String
     * conversationId.
     */
    Observable<Conversation> openConversation(String token, JsonObject params);

    Observable<Conversation> getConversation(String token, String conversationId);

    Observable<MessageV2> sendChatMessage(String token, String conversationId, JsonObject params);

    Observable<ReportChatModel> reportChat(String token, String conversationId, JsonObject params);

    Observable<ChatFilters> getChatFilters(String token);

    /**
     * Each filter (types, batches, courses, app downloads) is passed as one String, not as a list.
     */
    Observable<ArrayList<ChatUser>> getChatRecipients(String token, String types, String batches, String courses, String appDownloads);

    Observable<NotificationRecipientsModel> getNotificationRecipients(String token, String type);

    Observable<TemplateForm> getTemplateForm(String token, String templateId, String courseId, String batchId);

    // Homework: a student's homework and its submission
    /** Whether voice notes are on (OnboardingUtils.TriState value), as setVoiceNotesEnabled stored it. */
    int getVoiceNotesEnabled();

    Observable<AssignmentStudentDetail> getHomeworkDetail(String token, int homeworkId);

    Observable<BaseResponseModel> submitHomework(String token, int homeworkId, JsonObject params);

    /**
     * Same signature as submitHomework; only the method chosen tells a first submission from a
     * repeat.
     */
    Observable<BaseResponseModel> resubmitHomework(String token, int homeworkId, JsonObject params);
    // Coupons: the organisation's currency, and the coupon calls
    String getCurrencySymbol();

    /**
     * The postfix setting as an int, read back from what setPostfix stored.
     */
    int getPostfix();

    Observable<CouponBaseModel> getCouponDetails(String token, String code);

    /**
     * Takes the same code argument as getCouponDetails, and both return CouponBaseModel.
     */
    Observable<CouponBaseModel> checkCouponCode(String token, String code);

    /**
     * Checks by an int percent rather than by a code.
     */
    Observable<CouponBaseModel> checkCouponDiscount(String token, int percent);

    Observable<CouponBaseModel> createCoupon(String token, CouponCreateModel coupon);

    /**
     * Updates are keyed by the code as well as by the model that createCoupon takes.
     */
    Observable<CouponBaseModel> updateCoupon(String token, String code, CouponCreateModel coupon);

    // Live classes: the courses a class can be held for (a page, searched), and their folders
    Observable<CourseListModel> getLiveCourses(String token, int page, int limit, String query, String courseIds);

    /**
     * courseIds is one String, and parentFolderId is a boxed Integer that may be null.
     */
    Observable<ListResponse<FolderDetailsResult>> getCourseFolders(String token, String courseIds, Integer parentFolderId);

    // Live class chat and polls (inclass-chat)
    Observable<List<co.valmera.app.data.model.antmedia.SendNewMessage>> getLiveChatMessages(String token, String sessionId);

    /**
     * Sends the message as plain text and answers with the created SendNewMessage.
     */
    Observable<co.valmera.app.data.model.antmedia.SendNewMessage> sendLiveChatMessage(String token, String sessionId, String message);

    Observable<List<co.valmera.app.data.model.antmedia.CreatedPollData>> getLivePolls(String token, String sessionId);

    /**
     * The chosen option's index is passed as a String, not as an int.
     */
    Observable<co.valmera.app.data.model.antmedia.PollResultDataHMS> submitLivePollAnswer(String token, String sessionId, String pollId, String optionIndex);
}
