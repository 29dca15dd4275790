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
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.bundlerecommendation.CartResponse;
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData;
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel;
import co.valmera.app.data.model.enquiry.GetTutorResponse;
import co.valmera.app.data.model.jwplayer.JWSignatureResponse;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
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

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's endpoints, relative to the base URL setting.
 */
public interface ApiService {

    String AUTH = "Authorization";

    @GET("api/v1/org/settings")
    Observable<OrgSettingsResponse> getOrgSettings(@Query("orgId") int orgId, @Query("orgCode") String orgCode,
                                                   @Query("deviceId") String deviceId, @Query("timezone") String timezone);

    @GET("api/v1/users/me")
    Observable<JsonObject> getUserDetails(@Header(AUTH) String token);

    @GET("api/v1/org/details")
    Observable<OrgDetailsResponse> getOrgDetails(@Header(AUTH) String token);

    @GET("api/v1/tabs")
    Observable<BottomTabsResponse> getBottomTabs(@Header(AUTH) String token);

    @GET("api/v1/cards")
    Observable<JsonObject> fetchCards(@Header(AUTH) String token, @Query("query") String query);

    @POST("api/v1/auth/refresh")
    Observable<AuthTokenModel> refreshAuthToken(@Body JsonObject params);

    @POST("api/v1/devices")
    Observable<BaseResponseModel> requestPushRegistration(@Header(AUTH) String token, @Body JsonObject params);

    @GET("api/v1/fees/settings")
    Observable<FeeSettingsModel> getFeeSettings(@Header(AUTH) String token, @Query("tutorId") Integer tutorId);

    @POST("api/v1/fees/instalments/pay")
    Observable<CreateLeadResponse> payInstalment(@Header(AUTH) String token, @Body JsonObject params);

    // Timetable tab (tutor, student and parent homes)
    @GET("api/v1/timetable")
    Observable<TimetableResponse> getTimetable(@Header(AUTH) String token, @Query("date") String date,
                                               @Query("query") String query, @Query("types") String types,
                                               @Query("myClasses") int myClasses, @Query("offset") int offset,
                                               @Query("limit") int limit);

    @DELETE("api/v1/timetable/events/{eventId}")
    Observable<BaseResponseModel> deleteTimetableEvent(@Header(AUTH) String token, @Path("eventId") int eventId);

    // Tutor home
    @GET("api/v1/app/force-update")
    Observable<ForceUpdateModel> getForceUpdate(@Query("orgCode") String orgCode, @Query("version") String versionName);

    // Student and parent homes: survey, sticky course card, batch codes and the card's checkout
    @GET("api/v1/surveys/active")
    Observable<ActiveSurveyResponse> getActiveSurvey(@Header(AUTH) String token);

    @GET("api/v1/cards/sticky")
    Observable<DynamicCardCommonResponseModel> getStickyCard(@Header(AUTH) String token);

    @POST("api/v1/cards/sticky/dismiss")
    Observable<BaseResponseModel> dismissStickyCard(@Header(AUTH) String token);

    @GET("api/v1/batches/status")
    Observable<JsonObject> getBatchStatus(@Header(AUTH) String token, @Query("code") String batchCode);

    @POST("api/v1/batches/join")
    Observable<JsonObject> joinBatch(@Header(AUTH) String token, @Body JsonObject params);

    @POST("api/v1/coupons/apply")
    Observable<CourseCouponApplyModel> applyCoupon(@Header(AUTH) String token, @Body JsonObject params);

    @GET("api/v1/payments/gateways")
    Observable<GatewaysPayloadData> getPaymentGateways(@Header(AUTH) String token, @Query("courseId") String courseId);

    @POST("api/v1/payments/cart")
    Observable<CartResponse> createCart(@Header(AUTH) String token, @Body JsonObject params);

    @POST("api/v1/coupons/release/{redemptionId}")
    Observable<BaseResponseModel> releaseCoupon(@Header(AUTH) String token, @Path("redemptionId") String redemptionId);

    // Offline videos (download tracker)
    @GET("api/v1/videos/signature")
    Observable<JWSignatureResponse> getJWSignature(@Header(AUTH) String token, @Query("url") String url,
                                                   @Query("contentId") String contentId, @Query("offline") boolean isOffline);

    @POST("api/v1/videos/offline")
    Observable<BaseResponseModel> saveOfflineData(@Header(AUTH) String token, @Body JsonObject params);

    // Login
    @POST("api/v1/otp/generate")
    Observable<JsonObject> generateOtp(@Body JsonObject params);

    @POST("api/v1/otp/resend")
    Observable<JsonObject> resendOtp(@Body JsonObject params);

    @POST("api/v1/login")
    Observable<JsonObject> loginUser(@Body JsonObject params);

    // Live classes
    @POST("api/v1/live/sessions")
    Observable<GetExistingSessionResponseModel> createLiveSession(@Header(AUTH) String token, @Body JsonObject params);

    @GET("api/v1/live/sessions/{id}")
    Observable<GetExistingSessionResponseModel> getLiveSession(@Header(AUTH) String token, @Path("id") String sessionId);

    @GET("api/v1/live/sessions")
    Observable<GetExistingSessionResponseModel> getLiveSessionForEntity(@Header(AUTH) String token, @Query("entityType") String entityType,
                                                                        @Query("entityId") int entityId);

    @POST("api/v1/live/sessions/{id}/start")
    Observable<JsonObject> startLiveSession(@Header(AUTH) String token, @Path("id") String sessionId);

    @POST("api/v1/live/sessions/{id}/join")
    Observable<JoinHMSSessionResponseModel> joinLiveSession(@Header(AUTH) String token, @Path("id") String sessionId);

    @POST("api/v3/live/sessions/{id}/join")
    Observable<JoinHmsSessionResponseV3> joinLiveSessionV3(@Header(AUTH) String token, @Path("id") String sessionId);

    @POST("api/v1/live/sessions/{id}/end")
    Observable<EndLiveClassResponseModel> endLiveSession(@Header(AUTH) String token, @Path("id") String sessionId);

    @GET("api/v1/live/sessions/{id}/metadata")
    Observable<JsonObject> getLiveSessionMetaData(@Header(AUTH) String token, @Path("id") String sessionId);

    @GET("api/v1/live/sessions/{id}/stream")
    Observable<JsonObject> getLiveStreamUrl(@Header(AUTH) String token, @Path("id") String sessionId);

    @GET("api/v1/live/sessions/{id}/students")
    Observable<HybridSessionStudentCount> getLiveStudentCount(@Header(AUTH) String token, @Path("id") String sessionId);
    // Home pages: the user's batches
    @GET("api/v1/batches")
    Observable<BatchListResponse> getBatches(@Header(AUTH) String token);
    // Enquiries: add one, the tutors that take leads, assign leads
    @POST("api/v1/enquiries")
    Observable<BaseResponseModel> postEnquiry(@Header(AUTH) String token, @Body JsonObject params, @Query("tutorId") Integer tutorId);

    @GET("api/v1/tutors")
    Observable<GetTutorResponse> getTutors(@Header(AUTH) String token);

    @POST("api/v1/enquiries/assign")
    Observable<BaseResponseModel> assignEnquiries(@Header(AUTH) String token, @Body JsonObject params);

    // Assign test: the batch, its settings, subjects, chapters and topics, library tests, the test, files
    @GET("api/v1/batches/{batchCode}/details")
    Observable<BatchDetailsModel> getBatchDetails(@Header(AUTH) String token, @Path("batchCode") String batchCode);

    @GET("api/v1/batches/{batchId}/settings")
    Observable<BatchSettingsModel> getBatchSettings(@Header(AUTH) String token, @Path("batchId") int batchId, @Query("courseId") int courseId);

    @GET("api/v1/batches/{batchId}/subjects/{subjectId}/chapters")
    Observable<ListResponse<NameId>> getChapters(@Header(AUTH) String token, @Path("batchId") int batchId, @Path("subjectId") int subjectId);

    @GET("api/v1/chapters/{chapterId}/topics")
    Observable<ListResponse<Topic>> getTopics(@Header(AUTH) String token, @Path("chapterId") int chapterId);

    @GET("api/v1/library/tests")
    Observable<ListResponse<TestFolderListItem>> getTestFolders(@Header(AUTH) String token, @Query("folderId") String folderId);

    @POST("api/v1/batches/{batchId}/tests")
    Observable<CreateTestResponse> createTest(@Header(AUTH) String token, @Path("batchId") int batchId, @Body JsonObject test);

    @PUT("api/v1/tests/{batchTestId}")
    Observable<CreateTestResponse> updateTest(@Header(AUTH) String token, @Path("batchTestId") int batchTestId, @Body JsonObject test);

    @POST("api/v1/files")
    Observable<JsonObject> uploadFile(@Header(AUTH) String token, @Body JsonObject file);
}
