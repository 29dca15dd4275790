package signuptype;

import mvp.MvpView;

/**
 * The role choice of a new user: told to open the onboarding once the tutor's appointment is booked.
 */
public interface SignUpTypeMvpView extends MvpView {

    void navigateToOnboarding();

    /** The dialing code of the country the contact belongs to, e.g. 91. */
    int getDialingCode();
}
