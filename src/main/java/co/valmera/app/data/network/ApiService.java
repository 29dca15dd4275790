package co.valmera.app.data.network;

import co.valmera.app.data.model.base.ActiveSurveyResponse;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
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
import co.valmera.app.data.model.coupon.CouponCreateModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;
import retrofit2.http.PUT;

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

    // Coupons: details and availability of a code, the percentage check, create and update
    @GET("api/v1/coupons/details")
    Observable<CouponBaseModel> getCouponDetails(@Header(AUTH) String token, @Query("code") String code);

    @GET("api/v1/coupons/availability")
    Observable<CouponBaseModel> checkCouponCode(@Header(AUTH) String token, @Query("code") String code);

    @GET("api/v1/coupons/discount-check")
    Observable<CouponBaseModel> checkCouponDiscount(@Header(AUTH) String token, @Query("percent") int percent);

    @POST("api/v1/coupons")
    Observable<CouponBaseModel> createCoupon(@Header(AUTH) String token, @Body CouponCreateModel coupon);

    @PUT("api/v1/coupons/{code}")
    Observable<CouponBaseModel> updateCoupon(@Header(AUTH) String token, @Path("code") String code, @Body CouponCreateModel coupon);
}
