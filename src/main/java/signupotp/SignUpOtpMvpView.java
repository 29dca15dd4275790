package signupotp;

import android.content.res.Resources;

import androidx.annotation.StringRes;

import mvp.MvpView;

/**
 * The screen of an OTP login: told of a wrong code or sent home once the login is stored.
 */
public interface SignUpOtpMvpView extends MvpView {

    void showMessage(String message);

    void showMessage(@StringRes int resId);

    Resources getResources();

    void showInvalidOtp();

    void navigateToHome();
}
