package signupotp;

import mvp.DetachablePresenter;

/**
 * Logs a user in with the OTP the user received.
 */
public interface SignUpOtpMvpPresenter<V extends SignUpOtpMvpView> extends DetachablePresenter<V> {

    boolean isValidEmail(String email);

    void loginWithOtp(int colorCode, int type, String userName, String countryExt, String phoneNum, String email,
                      String otp, String imageUrl, long sessionId, String android_id);
}
