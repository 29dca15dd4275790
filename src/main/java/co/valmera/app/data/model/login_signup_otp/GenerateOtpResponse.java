package co.valmera.app.data.model.login_signup_otp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to an OTP request: the session the code belongs to, and whether the user
 * may type the code in by hand (null when the server leaves the org's setting in force).
 */
public class GenerateOtpResponse {

    @Expose
    @SerializedName("sessionId")
    private long sessionId;
    @Expose
    @SerializedName("isManualOtp")
    private Integer isManualOtp;

    public long getSessionId() {
        return sessionId;
    }

    public Integer getIsManualOtp() {
        return isManualOtp;
    }
}
