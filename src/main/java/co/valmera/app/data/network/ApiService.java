/*
 * Declares the app's HTTP endpoints as a Retrofit interface: Retrofit builds an implementation at
 * run time that turns each call into a request, filling each {placeholder} from @Path arguments,
 * the query string from @Query arguments and the body from @Body. Every method returns an RxJava
 * Observable of the parsed reply, either a model class or a raw Gson JsonObject that callers read
 * by key. Most calls take the user's token for the Authorization header; the org settings,
 * force-update, token refresh, OTP, login, sign-up and appointment calls do not. Paths have no
 * leading slash, so they resolve under the base URL's path.
 */
package co.valmera.app.data.network;

import co.valmera.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel;
import co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount;
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel;
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3;
import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel;
import co.valmera.app.data.model.base.ActiveSurveyResponse;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.BatchListResponse;
import co.valmera.app.data.model.notifications.NotificationRecipientsModel;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.data.model.batch.list.BatchListModel;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.sms.SmsCountModel;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.bundlerecommendation.CartResponse;
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData;
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel;
import co.valmera.app.data.model.enquiry.GetTutorResponse;
import co.valmera.app.data.model.jwplayer.JWSignatureResponse;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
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

import co.valmera.app.data.model.base.DataResponse;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.data.model.student.TestLinkModel;
import retrofit2.http.PUT;
import com.google.gson.JsonObject;

import address.AddressResponse;
import co.valmera.app.data.model.kycSurvey.SurveyResponse;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import co.valmera.app.data.model.coupon.CouponCreateModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;
import co.valmera.app.data.model.liveClasses.FolderDetailsResult;

/**
 * The backend's endpoints, relative to the base URL setting.
 */
public interface ApiService {

    String AUTH = "Authorization";

    /**
     * Sends no Authorization header; orgId, an int, is always sent, while Retrofit drops a null
     * orgCode, deviceId or timezone from the query string.
     */
    @GET("api/v1/org/settings")
    Observable<OrgSettingsResponse> getOrgSettings(@Query("orgId") int orgId, @Query("orgCode") String orgCode,
                                                   @Query("deviceId") String deviceId, @Query("timezone") String timezone);

    /**
     * Returns untyped JSON, so a renamed server key shows up only where a caller reads it, not at
     * parsing.
     */
    @GET("api/v1/users/me")
    Observable<JsonObject> getUserDetails(@Header(AUTH) String token);

    /**
     * Typed into OrgDetailsResponse, so unknown keys are ignored and missing ones leave defaults.
     */
    @GET("api/v1/org/details")
    Observable<OrgDetailsResponse> getOrgDetails(@Header(AUTH) String token);

    @GET("api/v1/tabs")
    Observable<BottomTabsResponse> getBottomTabs(@Header(AUTH) String token);

    /**
     * The query string goes through as a single query parameter; the cards come back as untyped
     * JSON.
     */
    @GET("api/v1/cards")
    Observable<JsonObject> fetchCards(@Header(AUTH) String token, @Query("query") String query);

    /**
     * Sends no Authorization header; whatever the refresh needs travels in the JSON body, and the
     * reply maps to AuthTokenModel.
     */
    @POST("api/v1/auth/refresh")
    Observable<AuthTokenModel> refreshAuthToken(@Body JsonObject params);

    /**
     * The body is a free-form JsonObject, so its keys are set by the caller.
     */
    @POST("api/v1/devices")
    Observable<BaseResponseModel> requestPushRegistration(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * tutorId is an Integer, so passing null sends no tutorId parameter at all rather than 0.
     */
    @GET("api/v1/fees/settings")
    Observable<FeeSettingsModel> getFeeSettings(@Header(AUTH) String token, @Query("tutorId") Integer tutorId);

    /**
     * The reply is read as CreateLeadResponse, not as BaseResponseModel.
     */
    @POST("api/v1/fees/instalments/pay")
    Observable<CreateLeadResponse> payInstalment(@Header(AUTH) String token, @Body JsonObject params);

    // Timetable tab (tutor, student and parent homes)
    @GET("api/v1/timetable")
    Observable<TimetableResponse> getTimetable(@Header(AUTH) String token, @Query("date") String date,
                                               @Query("query") String query, @Query("types") String types,
                                               @Query("myClasses") int myClasses, @Query("offset") int offset,
                                               @Query("limit") int limit);

    /**
     * eventId fills the path; for example, 42 requests api/v1/timetable/events/42.
     */
    @DELETE("api/v1/timetable/events/{eventId}")
    Observable<BaseResponseModel> deleteTimetableEvent(@Header(AUTH) String token, @Path("eventId") int eventId);

    // Tutor home
    @GET("api/v1/app/force-update")
    Observable<ForceUpdateModel> getForceUpdate(@Query("orgCode") String orgCode, @Query("version") String versionName);

    // Student and parent homes: survey, sticky course card, batch codes and the card's checkout
    @GET("api/v1/surveys/active")
    Observable<ActiveSurveyResponse> getActiveSurvey(@Header(AUTH) String token);

    /**
     * Pairs with dismissStickyCard below; both take only the token.
     */
    @GET("api/v1/cards/sticky")
    Observable<DynamicCardCommonResponseModel> getStickyCard(@Header(AUTH) String token);

    /**
     * A POST with no body; only the token identifies what is dismissed.
     */
    @POST("api/v1/cards/sticky/dismiss")
    Observable<BaseResponseModel> dismissStickyCard(@Header(AUTH) String token);

    /**
     * The batch code goes in the query string; the status comes back as raw JSON.
     */
    @GET("api/v1/batches/status")
    Observable<JsonObject> getBatchStatus(@Header(AUTH) String token, @Query("code") String batchCode);

    /**
     * The batch code for joining travels in the JSON body here, unlike getBatchStatus, which puts
     * it in the query.
     */
    @POST("api/v1/batches/join")
    Observable<JsonObject> joinBatch(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * The reply carries either a list of errors or a redemption whose String id is what
     * releaseCoupon takes as its path segment.
     */
    @POST("api/v1/coupons/apply")
    Observable<CourseCouponApplyModel> applyCoupon(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * courseId is a String here, while other calls pass course ids as ints.
     */
    @GET("api/v1/payments/gateways")
    Observable<GatewaysPayloadData> getPaymentGateways(@Header(AUTH) String token, @Query("courseId") String courseId);

    /**
     * The cart contents are whatever JSON the caller builds.
     */
    @POST("api/v1/payments/cart")
    Observable<CartResponse> createCart(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * Retrofit URL-encodes the path value and throws IllegalArgumentException when it is null, so
     * a redemption id is needed before calling.
     */
    @POST("api/v1/coupons/release/{redemptionId}")
    Observable<BaseResponseModel> releaseCoupon(@Header(AUTH) String token, @Path("redemptionId") String redemptionId);

    // Offline videos (download tracker)
    @GET("api/v1/videos/signature")
    Observable<JWSignatureResponse> getJWSignature(@Header(AUTH) String token, @Query("url") String url,
                                                   @Query("contentId") String contentId, @Query("offline") boolean isOffline);

    /**
     * The offline data goes up as a free-form JSON body.
     */
    @POST("api/v1/videos/offline")
    Observable<BaseResponseModel> saveOfflineData(@Header(AUTH) String token, @Body JsonObject params);

    // Login
    @POST("api/v1/otp/generate")
    Observable<JsonObject> generateOtp(@Body JsonObject params);

    /**
     * Like generateOtp, sent without an Authorization header, so it works before login.
     */
    @POST("api/v1/otp/resend")
    Observable<JsonObject> resendOtp(@Body JsonObject params);

    /**
     * The reply is untyped JSON; the caller reads the token and user fields by key.
     */
    @POST("api/v1/login")
    Observable<JsonObject> loginUser(@Body JsonObject params);

    // Sign-up
    @POST("api/v1/signup")
    Observable<JsonObject> signUp(@Body JsonObject params);

    /**
     * Sent without an Authorization header.
     */
    @POST("api/v1/appointments")
    Observable<BaseResponseModel> createAppointment(@Body JsonObject params);
    // Fees: unpaid and upcoming instalments, a student's payments, reminders, batches to filter by
    @GET("api/v1/fees/transactions")
    Observable<FeeTransactionModel> getFeeTransactions(@Header(AUTH) String token, @Query("status") String status,
                                                       @Query("query") String query, @Query("limit") int limit,
                                                       @Query("offset") int offset, @Query("startDate") String startDate,
                                                       @Query("endDate") String endDate, @Query("tutorId") Integer tutorId,
                                                       @Query("batchIds") String batchIds);

    /**
     * Takes the same filters as getFeeTransactions minus status and paging; null filters are
     * dropped from the query string.
     */
    @GET("api/v1/fees/summary/unpaid")
    Observable<UnpaidSummaryModel> getUnpaidSummary(@Header(AUTH) String token, @Query("query") String query,
                                                    @Query("startDate") String startDate, @Query("endDate") String endDate,
                                                    @Query("tutorId") Integer tutorId, @Query("batchIds") String batchIds);

    /**
     * Mirrors getUnpaidSummary with the upcoming path and reply type.
     */
    @GET("api/v1/fees/summary/upcoming")
    Observable<UpcomingSummaryModel> getUpcomingSummary(@Header(AUTH) String token, @Query("query") String query,
                                                        @Query("startDate") String startDate, @Query("endDate") String endDate,
                                                        @Query("tutorId") Integer tutorId, @Query("batchIds") String batchIds);

    /**
     * studentId fills the path, and a null tutorId is left out of the query.
     */
    @GET("api/v1/fees/students/{studentId}/transactions")
    Observable<FeeTransactionModel> getStudentTransactions(@Header(AUTH) String token, @Path("studentId") int studentId,
                                                           @Query("type") String type, @Query("tutorId") Integer tutorId);

    /**
     * Summary for the same student path as getStudentTransactions.
     */
    @GET("api/v1/fees/students/{studentId}/summary")
    Observable<StudentSummaryModel> getStudentSummary(@Header(AUTH) String token, @Path("studentId") int studentId,
                                                      @Query("tutorId") Integer tutorId);

    /**
     * Both ids fill the path, so for userFeeId 7 and instalmentId 3 the path is
     * api/v1/fees/7/instalments/3/reminders.
     */
    @POST("api/v1/fees/{userFeeId}/instalments/{instalmentId}/reminders")
    Observable<SendReminderModel> sendFeeReminder(@Header(AUTH) String token, @Path("userFeeId") int userFeeId,
                                                  @Path("instalmentId") int instalmentId, @Query("tutorId") Integer tutorId);

    /**
     * tutorId is a String here, unlike the Integer tutorId of the fee calls.
     */
    @GET("api/v1/batches/total")
    Observable<TotalBatchesModel> getTotalBatches(@Header(AUTH) String token, @Query("tutorId") String tutorId,
                                                  @Query("query") String query);
    // Test results (tutor's stats and marks, student's result) and the bulk-upload error list
    @GET("api/v1/tests/{batchTestId}/stats")
    Observable<DataResponse<BatchStats>> getBatchTestStats(@Header(AUTH) String token, @Path("batchTestId") int batchTestId,
                                                           @Query("batchCode") String batchCode);

    /**
     * A null studentId is left out of the query; the reply's data is a StudentTestStatsv2, whose
     * getTestId gives -1 when the server sent none.
     */
    @GET("api/v1/tests/{batchTestId}/result")
    Observable<DataResponse<StudentTestStatsv2>> getStudentTestStats(@Header(AUTH) String token, @Path("batchTestId") int batchTestId,
                                                                     @Query("batchCode") String batchCode, @Query("studentId") Integer studentId);

    /**
     * The marks go in the JSON body for the test named in the path.
     */
    @POST("api/v1/tests/{batchTestId}/marks")
    Observable<BaseResponseModel> uploadTestMarks(@Header(AUTH) String token, @Path("batchTestId") int batchTestId, @Body JsonObject params);

    /**
     * A PUT, so the body sets the sections of the test in the path.
     */
    @PUT("api/v1/tests/{batchTestId}/sections")
    Observable<BaseResponseModel> updateTestSections(@Header(AUTH) String token, @Path("batchTestId") int batchTestId, @Body JsonObject params);

    /**
     * The batch code rides in the query alongside the test id in the path.
     */
    @DELETE("api/v1/tests/{batchTestId}")
    Observable<BaseResponseModel> deleteTest(@Header(AUTH) String token, @Path("batchTestId") int batchTestId, @Query("batchCode") String batchCode);

    /**
     * A POST that returns a TestLinkModel; a null studentId is left out of the query.
     */
    @POST("api/v1/tests/{batchTestId}/reattempt")
    Observable<TestLinkModel> getReattemptLink(@Header(AUTH) String token, @Path("batchTestId") int batchTestId, @Query("studentId") Integer studentId);

    /**
     * The batch code is a path segment here, so Retrofit URL-encodes it.
     */
    @POST("api/v1/batches/{batchCode}/students/contacts")
    Observable<BaseResponseModel> updateBulkContacts(@Header(AUTH) String token, @Path("batchCode") String batchCode, @Body JsonObject params);
    // Live classes
    @POST("api/v1/live/sessions")
    Observable<GetExistingSessionResponseModel> createLiveSession(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * Live session ids are Strings, unlike the int ids of most other paths.
     */
    @GET("api/v1/live/sessions/{id}")
    Observable<GetExistingSessionResponseModel> getLiveSession(@Header(AUTH) String token, @Path("id") String sessionId);

    /**
     * Looks up a session by the entity it belongs to rather than by session id.
     */
    @GET("api/v1/live/sessions")
    Observable<GetExistingSessionResponseModel> getLiveSessionForEntity(@Header(AUTH) String token, @Query("entityType") String entityType,
                                                                        @Query("entityId") int entityId);

    /**
     * The reply is untyped JSON.
     */
    @POST("api/v1/live/sessions/{id}/start")
    Observable<JsonObject> startLiveSession(@Header(AUTH) String token, @Path("id") String sessionId);

    /**
     * The same session path as joinLiveSessionV3, but under v1 and read into a different model.
     */
    @POST("api/v1/live/sessions/{id}/join")
    Observable<JoinHMSSessionResponseModel> joinLiveSession(@Header(AUTH) String token, @Path("id") String sessionId);

    /**
     * The v3 counterpart of joinLiveSession; the two differ only in the path version and the reply
     * type.
     */
    @POST("api/v3/live/sessions/{id}/join")
    Observable<JoinHmsSessionResponseV3> joinLiveSessionV3(@Header(AUTH) String token, @Path("id") String sessionId);

    /**
     * Ends the session named in the path; the reply maps to EndLiveClassResponseModel.
     */
    @POST("api/v1/live/sessions/{id}/end")
    Observable<EndLiveClassResponseModel> endLiveSession(@Header(AUTH) String token, @Path("id") String sessionId);

    /**
     * Returns untyped JSON, read by key.
     */
    @GET("api/v1/live/sessions/{id}/metadata")
    Observable<JsonObject> getLiveSessionMetaData(@Header(AUTH) String token, @Path("id") String sessionId);

    /**
     * The stream address comes back inside untyped JSON.
     */
    @GET("api/v1/live/sessions/{id}/stream")
    Observable<JsonObject> getLiveStreamUrl(@Header(AUTH) String token, @Path("id") String sessionId);

    /**
     * Typed into HybridSessionStudentCount rather than raw JSON.
     */
    @GET("api/v1/live/sessions/{id}/students")
    Observable<HybridSessionStudentCount> getLiveStudentCount(@Header(AUTH) String token, @Path("id") String sessionId);
    // Home pages: the user's batches
    @GET("api/v1/user/batches")
    Observable<BatchListResponse> getBatches(@Header(AUTH) String token);

    // Create class: a batch's subjects and faculties, saving its class timings
    @GET("api/v1/batches/{batchId}/subjects")
    Observable<NameIdListResponse> getBatchSubjects(@Header(AUTH) String token, @Path("batchId") int batchId);

    /**
     * Same path shape as getBatchSubjects; both reply with a NameIdListResponse.
     */
    @GET("api/v1/batches/{batchId}/faculties")
    Observable<NameIdListResponse> getBatchFaculties(@Header(AUTH) String token, @Path("batchId") int batchId);

    /**
     * The timings travel as a free-form JSON body for the batch in the path.
     */
    @POST("api/v1/batches/{batchId}/timings")
    Observable<BaseResponseModel> saveBatchTimings(@Header(AUTH) String token, @Path("batchId") int batchId, @Body JsonObject params);
    // Profile and forms: parent details, KYC survey, address
    @POST("api/v1/students/{studentId}/parents")
    Observable<BaseResponseModel> addParent(@Header(AUTH) String token, @Path("studentId") int studentId, @Body JsonObject params);

    /**
     * addParent uses the student's id, while updates address the parent by its own id.
     */
    @PUT("api/v1/parents/{parentId}")
    Observable<BaseResponseModel> updateParent(@Header(AUTH) String token, @Path("parentId") int parentId, @Body JsonObject params);

    /**
     * surveyId is a String path segment.
     */
    @GET("api/v1/surveys/{surveyId}")
    Observable<SurveyResponse> getSurvey(@Header(AUTH) String token, @Path("surveyId") String surveyId);

    /**
     * Answers go to the same survey path with /answers added.
     */
    @POST("api/v1/surveys/{surveyId}/answers")
    Observable<BaseResponseModel> submitSurvey(@Header(AUTH) String token, @Path("surveyId") String surveyId, @Body JsonObject params);

    /**
     * Adding and updating both return an AddressResponse.
     */
    @POST("api/v1/addresses")
    Observable<AddressResponse> addAddress(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * A PUT to the address id in the path.
     */
    @PUT("api/v1/addresses/{addressId}")
    Observable<AddressResponse> updateAddress(@Header(AUTH) String token, @Path("addressId") int addressId, @Body JsonObject params);
    // Enquiries: add one, the tutors that take leads, assign leads
    @POST("api/v1/enquiries")
    Observable<BaseResponseModel> postEnquiry(@Header(AUTH) String token, @Body JsonObject params, @Query("tutorId") Integer tutorId);

    /**
     * Takes only the token.
     */
    @GET("api/v1/tutors")
    Observable<GetTutorResponse> getTutors(@Header(AUTH) String token);

    /**
     * Which enquiries go to which tutor is set in the JSON body.
     */
    @POST("api/v1/enquiries/assign")
    Observable<BaseResponseModel> assignEnquiries(@Header(AUTH) String token, @Body JsonObject params);

    // Assign test: the batch, its settings, subjects, chapters and topics, library tests, the test, files
    @GET("api/v1/batches/{batchCode}/details")
    Observable<BatchDetailsModel> getBatchDetails(@Header(AUTH) String token, @Path("batchCode") String batchCode);

    /**
     * courseId is an int, so it is always sent, even as 0.
     */
    @GET("api/v1/batches/{batchId}/settings")
    Observable<BatchSettingsModel> getBatchSettings(@Header(AUTH) String token, @Path("batchId") int batchId, @Query("courseId") int courseId);

    /**
     * Both ids fill the path; for batch 5 and subject 9 this requests
     * api/v1/batches/5/subjects/9/chapters.
     */
    @GET("api/v1/batches/{batchId}/subjects/{subjectId}/chapters")
    Observable<ListResponse<NameId>> getChapters(@Header(AUTH) String token, @Path("batchId") int batchId, @Path("subjectId") int subjectId);

    /**
     * Topics come back as Topic objects, which can be parcelled.
     */
    @GET("api/v1/chapters/{chapterId}/topics")
    Observable<ListResponse<Topic>> getTopics(@Header(AUTH) String token, @Path("chapterId") int chapterId);

    /**
     * A null folderId is dropped from the query string.
     */
    @GET("api/v1/library/tests")
    Observable<ListResponse<TestFolderListItem>> getTestFolders(@Header(AUTH) String token, @Query("folderId") String folderId);

    /**
     * Creation addresses the batch by id, while updateTest addresses the test by its batch-test
     * id; both return a CreateTestResponse.
     */
    @POST("api/v1/batches/{batchId}/tests")
    Observable<CreateTestResponse> createTest(@Header(AUTH) String token, @Path("batchId") int batchId, @Body JsonObject test);

    /**
     * A PUT, so the JSON body describes the test as a whole.
     */
    @PUT("api/v1/tests/{batchTestId}")
    Observable<CreateTestResponse> updateTest(@Header(AUTH) String token, @Path("batchTestId") int batchTestId, @Body JsonObject test);

    /**
     * The file goes up inside a JSON body, not as a multipart upload.
     */
    @POST("api/v1/files")
    Observable<JsonObject> uploadFile(@Header(AUTH) String token, @Body JsonObject file);

    // Online player: signed addresses of hosted videos, watch statistics
    @GET("api/v1/videos/signed-url")
    Observable<DataResponse<JsonObject>> getSignedUrl(@Header(AUTH) String token, @Query("url") String url, @Query("contentId") String contentId);

    /**
     * contentId is a String path segment.
     */
    @POST("api/v1/videos/{contentId}/stats")
    Observable<BaseResponseModel> sendVideoStats(@Header(AUTH) String token, @Path("contentId") String contentId, @Body JsonObject params);

    /**
     * The subscriber events go up as a free-form JSON body.
     */
    @POST("api/v1/videos/subscriber-events")
    Observable<BaseResponseModel> sendSubscriberData(@Header(AUTH) String token, @Body JsonObject params);
    // Messages: compose (SMS count, broadcast, enquiry SMS, batch message), batches, chats, recipients
    @POST("api/v1/sms/count")
    Observable<SmsCountModel> getSmsCountDetails(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * The message and its recipients go in the JSON body.
     */
    @POST("api/v1/messages/broadcast")
    Observable<BaseResponseModel> broadcastMessage(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * A null caretakerId is dropped from the query, while enquiryId always fills the path.
     */
    @POST("api/v1/enquiries/{enquiryId}/sms")
    Observable<BaseResponseModel> sendEnquirySms(@Header(AUTH) String token, @Path("enquiryId") int enquiryId,
                                                 @Query("caretakerId") Integer caretakerId, @Body JsonObject params);

    /**
     * Like broadcastMessage, it replies with a plain BaseResponseModel.
     */
    @POST("api/v1/messages/send")
    Observable<BaseResponseModel> sendMessage(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * An overload of getBatches with a page parameter; Retrofit treats the two as separate calls
     * with different paths and reply types.
     */
    @GET("api/v1/batches")
    Observable<GetBatchesModel> getBatches(@Header(AUTH) String token, @Query("page") int page);

    /**
     * Takes only the token.
     */
    @GET("api/v1/batches/list")
    Observable<BatchListModel> getBatchList(@Header(AUTH) String token);

    /**
     * Opens a conversation from a JSON body; the reply is untyped JSON.
     */
    @POST("api/v1/conversations")
    Observable<JsonObject> openConversation(@Header(AUTH) String token, @Body JsonObject params);

    /**
     * conversationId is a String path segment.
     */
    @GET("api/v1/conversations/{conversationId}")
    Observable<JsonObject> getConversation(@Header(AUTH) String token, @Path("conversationId") String conversationId);

    /**
     * Posts to the conversation in the path.
     */
    @POST("api/v1/conversations/{conversationId}/messages")
    Observable<JsonObject> sendChatMessage(@Header(AUTH) String token, @Path("conversationId") String conversationId,
                                           @Body JsonObject params);

    /**
     * The report is typed into ReportChatModel.
     */
    @POST("api/v1/conversations/{conversationId}/reports")
    Observable<ReportChatModel> reportChat(@Header(AUTH) String token, @Path("conversationId") String conversationId,
                                           @Body JsonObject params);

    /**
     * The chat filters come back as untyped JSON.
     */
    @GET("api/v1/chat/filters")
    Observable<JsonObject> getChatFilters(@Header(AUTH) String token);

    /**
     * Each filter is one String query parameter, and Retrofit drops any that are null.
     */
    @GET("api/v1/chat/recipients")
    Observable<JsonObject> getChatRecipients(@Header(AUTH) String token, @Query("types") String types,
                                             @Query("batches") String batches, @Query("courses") String courses,
                                             @Query("appDownloads") String appDownloads);

    /**
     * The type goes in the query; the reply is typed.
     */
    @GET("api/v1/notifications/recipients")
    Observable<NotificationRecipientsModel> getNotificationRecipients(@Header(AUTH) String token, @Query("type") String type);

    /**
     * A null courseId or batchId is left out of the query.
     */
    @GET("api/v1/templates/{templateId}/form")
    Observable<JsonObject> getTemplateForm(@Header(AUTH) String token, @Path("templateId") String templateId,
                                           @Query("courseId") String courseId, @Query("batchId") String batchId);

    // Homework: a student's homework and its submission
    @GET("api/v1/homework/{homeworkId}")
    Observable<JsonObject> getHomeworkDetail(@Header(AUTH) String token, @Path("homeworkId") int homeworkId);

    /**
     * Submit and resubmit share the homework path and a JSON body and differ only in the last
     * segment.
     */
    @POST("api/v1/homework/{homeworkId}/submit")
    Observable<BaseResponseModel> submitHomework(@Header(AUTH) String token, @Path("homeworkId") int homeworkId, @Body JsonObject params);

    /**
     * Same body shape as submitHomework, at the /resubmit path.
     */
    @POST("api/v1/homework/{homeworkId}/resubmit")
    Observable<BaseResponseModel> resubmitHomework(@Header(AUTH) String token, @Path("homeworkId") int homeworkId, @Body JsonObject params);
    // Coupons: details and availability of a code, the percentage check, create and update
    @GET("api/v1/coupons/details")
    Observable<CouponBaseModel> getCouponDetails(@Header(AUTH) String token, @Query("code") String code);

    /**
     * Same reply type as getCouponDetails; only the path differs.
     */
    @GET("api/v1/coupons/availability")
    Observable<CouponBaseModel> checkCouponCode(@Header(AUTH) String token, @Query("code") String code);

    /**
     * percent is an int, so it is always sent.
     */
    @GET("api/v1/coupons/discount-check")
    Observable<CouponBaseModel> checkCouponDiscount(@Header(AUTH) String token, @Query("percent") int percent);

    /**
     * The body is a CouponCreateModel object that Retrofit's converter serializes, not a
     * hand-built JsonObject.
     */
    @POST("api/v1/coupons")
    Observable<CouponBaseModel> createCoupon(@Header(AUTH) String token, @Body CouponCreateModel coupon);

    /**
     * The coupon code in the path is URL-encoded by Retrofit.
     */
    @PUT("api/v1/coupons/{code}")
    Observable<CouponBaseModel> updateCoupon(@Header(AUTH) String token, @Path("code") String code, @Body CouponCreateModel coupon);

    // Live classes: the courses a class can be held for (a page, searched), and their folders
    @GET("api/v1/live/courses")
    Observable<JsonObject> getLiveCourses(@Header(AUTH) String token, @Query("page") int page, @Query("limit") int limit,
                                          @Query("query") String query, @Query("courseIds") String courseIds);

    /**
     * A null parentFolderId is left out of the query string.
     */
    @GET("api/v1/live/folders")
    Observable<ListResponse<FolderDetailsResult>> getCourseFolders(@Header(AUTH) String token, @Query("courseIds") String courseIds,
                                                                   @Query("parentId") Integer parentFolderId);

    // Live class chat and polls (inclass-chat)
    @GET("api/v1/live/sessions/{id}/chats")
    Observable<JsonObject> getLiveChatMessages(@Header(AUTH) String token, @Path("id") String sessionId);

    /**
     * Posts the chat message to the session in the path.
     */
    @POST("api/v1/live/sessions/{id}/chats")
    Observable<JsonObject> sendLiveChatMessage(@Header(AUTH) String token, @Path("id") String sessionId, @Body JsonObject params);

    /**
     * The polls come back as untyped JSON.
     */
    @GET("api/v1/live/sessions/{id}/polls")
    Observable<JsonObject> getLivePolls(@Header(AUTH) String token, @Path("id") String sessionId);

    /**
     * Both the session id and the poll id fill the path; neither may be null.
     */
    @POST("api/v1/live/sessions/{id}/polls/{pollId}/answers")
    Observable<JsonObject> submitLivePollAnswer(@Header(AUTH) String token, @Path("id") String sessionId, @Path("pollId") String pollId,
                                                @Body JsonObject params);
}
