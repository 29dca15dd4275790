package co.valmera.app.ui.common.signup

/**
 * What the sign-up form does next: verify the contact by OTP first, or open the new user's home.
 */
enum class SignUpAction {
    OPEN_OTP, OPEN_HOME
}
