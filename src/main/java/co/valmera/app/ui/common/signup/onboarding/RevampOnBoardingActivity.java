package co.valmera.app.ui.common.signup.onboarding;

/**
 * The onboarding that the role choice opens: the intro of {@link OnboardingActivity}, which then
 * forwards its extras to the role's registration.
 */
public class RevampOnBoardingActivity extends OnboardingActivity {
}
