package co.valmera.app.data.network;

import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.data.model.tabs.BottomTabsResponse;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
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

    // Login
    @POST("api/v1/otp/generate")
    Observable<JsonObject> generateOtp(@Body JsonObject params);

    @POST("api/v1/otp/resend")
    Observable<JsonObject> resendOtp(@Body JsonObject params);

    @POST("api/v1/login")
    Observable<JsonObject> loginUser(@Body JsonObject params);
}
