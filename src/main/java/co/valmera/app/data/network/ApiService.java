package co.valmera.app.data.network;

import co.valmera.app.data.model.base.ActiveSurveyResponse;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.notifications.NotificationRecipientsModel;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.data.model.batch.list.BatchListModel;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.sms.SmsCountModel;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.bundlerecommendation.CartResponse;
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData;
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel;
import co.valmera.app.data.model.jwplayer.JWSignatureResponse;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.data.model.tabs.BottomTabsResponse;
import co.valmera.app.data.model.timetable.TimetableResponse;
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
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

    // Messages: compose (SMS count, broadcast, enquiry SMS, batch message), batches, chats, recipients
    @POST("api/v1/sms/count")
    Observable<SmsCountModel> getSmsCountDetails(@Header(AUTH) String token, @Body JsonObject params);

    @POST("api/v1/messages/broadcast")
    Observable<BaseResponseModel> broadcastMessage(@Header(AUTH) String token, @Body JsonObject params);

    @POST("api/v1/enquiries/{enquiryId}/sms")
    Observable<BaseResponseModel> sendEnquirySms(@Header(AUTH) String token, @Path("enquiryId") int enquiryId,
                                                 @Query("caretakerId") Integer caretakerId, @Body JsonObject params);

    @POST("api/v1/messages/send")
    Observable<BaseResponseModel> sendMessage(@Header(AUTH) String token, @Body JsonObject params);

    @GET("api/v1/batches")
    Observable<GetBatchesModel> getBatches(@Header(AUTH) String token, @Query("page") int page);

    @GET("api/v1/batches/list")
    Observable<BatchListModel> getBatchList(@Header(AUTH) String token);

    @POST("api/v1/conversations")
    Observable<JsonObject> openConversation(@Header(AUTH) String token, @Body JsonObject params);

    @GET("api/v1/conversations/{conversationId}")
    Observable<JsonObject> getConversation(@Header(AUTH) String token, @Path("conversationId") String conversationId);

    @POST("api/v1/conversations/{conversationId}/messages")
    Observable<JsonObject> sendChatMessage(@Header(AUTH) String token, @Path("conversationId") String conversationId,
                                           @Body JsonObject params);

    @POST("api/v1/conversations/{conversationId}/reports")
    Observable<ReportChatModel> reportChat(@Header(AUTH) String token, @Path("conversationId") String conversationId,
                                           @Body JsonObject params);

    @GET("api/v1/chat/filters")
    Observable<JsonObject> getChatFilters(@Header(AUTH) String token);

    @GET("api/v1/chat/recipients")
    Observable<JsonObject> getChatRecipients(@Header(AUTH) String token, @Query("types") String types,
                                             @Query("batches") String batches, @Query("courses") String courses,
                                             @Query("appDownloads") String appDownloads);

    @GET("api/v1/notifications/recipients")
    Observable<NotificationRecipientsModel> getNotificationRecipients(@Header(AUTH) String token, @Query("type") String type);

    @GET("api/v1/templates/{templateId}/form")
    Observable<JsonObject> getTemplateForm(@Header(AUTH) String token, @Path("templateId") String templateId,
                                           @Query("courseId") String courseId, @Query("batchId") String batchId);

    // Homework: a student's homework, its submission, file uploads
    @GET("api/v1/homework/{homeworkId}")
    Observable<JsonObject> getHomeworkDetail(@Header(AUTH) String token, @Path("homeworkId") int homeworkId);

    @POST("api/v1/homework/{homeworkId}/submit")
    Observable<BaseResponseModel> submitHomework(@Header(AUTH) String token, @Path("homeworkId") int homeworkId, @Body JsonObject params);

    @POST("api/v1/homework/{homeworkId}/resubmit")
    Observable<BaseResponseModel> resubmitHomework(@Header(AUTH) String token, @Path("homeworkId") int homeworkId, @Body JsonObject params);

    @POST("api/v1/files")
    Observable<JsonObject> uploadFile(@Header(AUTH) String token, @Body JsonObject params);
}
