/*
 * Verifies a signup OTP by sending a login request and, on success, saving the returned user,
 * tokens and role-specific details before sending the view to its home screen. loginWithOtp shows
 * progress and builds the JSON body with buildLoginRequest. It runs the call on the io scheduler
 * and delivers the result on the ui scheduler to one of two handlers. Both handlers return early
 * once the view has detached. The subscription joins BasePresenter's shared CompositeDisposable.
 * buildLoginRequest reads the view's org id, so it must run while a view is attached.
 */
package co.valmera.app.ui.common.signup;

import android.text.TextUtils;
import android.util.Patterns;

import co.valmera.app.R;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.OnboardingUtils;

import data.DataManager;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

import com.google.gson.JsonObject;

import schedulers.SchedulerProvider;

import signupotp.SignUpOtpMvpPresenter;
import signupotp.SignUpOtpMvpView;

public class SignUpOtpPresenter<V extends SignUpOtpMvpView>
        extends BasePresenter<V>
        implements SignUpOtpMvpPresenter<V> {

    @Inject
    public SignUpOtpPresenter(DataManager manager,
                              SchedulerProvider scheduler,
                              CompositeDisposable disposable) {
        super(manager,scheduler,disposable);
    }

    @Override
    public boolean isValidEmail(String email) {
        // Null or empty input fails before any matching; matches() then requires the whole string
        // to fit the Android email pattern, so text with a stray leading space fails even if the
        // rest is a valid address.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    @Override
    public void loginWithOtp(int colorCode, int type, String userName, String countryExt, String phoneNum, String email,
                             String otp, String imageUrl, long sessionId, String android_id) {
        // Progress goes up before the request starts and comes down in whichever handler receives
        // the result.
        getView().showProgress();

        // Registering the subscription with the shared composite lets BasePresenter dispose it
        // along with the presenter's other requests.
        getCompositeDisposable().add(
                getDataManager().loginUser(buildLoginRequest(type,userName,countryExt,phoneNum,email,otp,imageUrl,sessionId, android_id))
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(this::handleLoginSuccess, this::handleLoginError)
        );
    }

    private void handleLoginSuccess(JsonObject response) throws Exception {
        // The result arrives on the ui scheduler, possibly after the screen has gone, so nothing
        // touches the view once it is detached.
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();
        // A null parse result counts as a failed login: an error message is shown and nothing is
        // saved.
        UserLoginDetails userLoginDetails = UserLoginDetails.parseUserDetailsV2(response);
        if (userLoginDetails == null) {
            getView().showMessage(getView().getResources().getString(R.string.error_logging_in));
            return;
        }
        // Common user details and tokens are saved for every role before any role-specific data.
        saveUserDetails(userLoginDetails);
        saveLoginTokens(userLoginDetails);
        // Each cast assumes the parser returned the subclass that matches the user type. A type
        // matching none of the three roles saves only the common data and still navigates home.
        if (userLoginDetails.getUser().getType() == OnboardingUtils.UserRole.TUTOR.getValue()) {
            saveTutorDetails((TutorLoginDetails) userLoginDetails);
        } else if (userLoginDetails.getUser().getType() == OnboardingUtils.UserRole.STUDENT.getValue()) {
            saveStudentDetails((StudentLoginDetails) userLoginDetails);
        } else if (userLoginDetails.getUser().getType() == OnboardingUtils.UserRole.PARENT.getValue()) {
            saveParentDetails((ParentLoginDetails) userLoginDetails);
        }

        // Navigation happens only after every save above has finished.
        getView().navigateToHome();
    }

    private void handleLoginError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        // Only RetrofitException is inspected; any other throwable just hides progress.
        if (throwable instanceof RetrofitException) {
            RetrofitException exception = (RetrofitException) throwable;
            // A 400 status that carries an error body is read as a wrong OTP, so the message is
            // shown and the OTP field is marked invalid. Any other status, or a 400 without a
            // body, goes to the shared handleApiError.
            if (exception != null && exception.getStatusCode() == 400 && exception.hasErrorBody()) {
                getView().showMessage(R.string.invalid_otp_try_again);
                getView().showInvalidOtp();
            } else {
                handleApiError(exception, null, null);
            }
        }

        // This runs after either branch and also for errors that are not Retrofit errors, so the
        // spinner never stays up.
        getView().hideProgress();
    }

    /**
     * Builds a body shaped as type, name, optional imageUrl, a nested contact object {countryExt,
     * mobile, email}, otp, sessionId, orgId, optional guestToken and fingerprintId. For example,
     * an empty imageUrl and a null guest token give a body with neither key.
     */
    public final JsonObject buildLoginRequest(int type, String userName, String countryExt, String phoneNum, String email,
                                       String otp, String imageUrl, long sessionId, String android_id) {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("name", userName);

        // The imageUrl key is left out entirely for a null or empty URL instead of being sent
        // blank.
        if (!TextUtils.isEmpty(imageUrl)) {
            params.addProperty("imageUrl", imageUrl);
        }
        JsonObject contactParams = new JsonObject();
        contactParams.addProperty("countryExt", countryExt);
        contactParams.addProperty("mobile", phoneNum);
        contactParams.addProperty("email", email);
        params.add("contact", contactParams);
        params.addProperty("otp", otp);
        params.addProperty("sessionId", sessionId);
        params.addProperty("orgId", getView().getOrgId());

        // The guest token is added only when non-null; an empty string would still be sent.
        String guestToken = getDataManager().getGuestToken();
        if (guestToken != null) {
            params.addProperty("guestToken", guestToken);
        }

        params.addProperty("fingerprintId", android_id);
        return params;
    }
}
