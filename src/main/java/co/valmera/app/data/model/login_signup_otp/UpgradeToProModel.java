package co.valmera.app.data.model.login_signup_otp;

/**
 * A tutor's "upgradeToPro" object, kept as Gson reads it.
 */
public class UpgradeToProModel {
}
