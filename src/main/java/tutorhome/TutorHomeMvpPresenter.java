package tutorhome;

import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;

import mvp.DetachablePresenter;

/**
 * The tutor's home: the user's and the organisation's details, the bottom tabs and the
 * force-update check.
 */
public interface TutorHomeMvpPresenter<V extends TutorHomeMvpView> extends DetachablePresenter<V> {

    void checkForceUpdate(String orgCode, String versionName);

    void fetchBottomTabs();

    void fetchOrgDetails(UserLoginDetails userLoginDetails);

    void fetchUserDetails();
}
