package extensions

import android.util.Patterns
import co.valmera.app.utils.OnboardingUtils
import android.view.View

// Reading the server's values and the user's input (login: OTP page).

/** Text that is not blank. */
fun String?.hasText(): Boolean = !isNullOrBlank()

/** A value the server sent (not null). */
fun Int?.isPresent(): Boolean = this != null

/** A 0/1 flag that is on; the same rule as [ValueUtils.isTrue]. */
fun Int?.isTrue(): Boolean = ValueUtils.isTrue(this)

/** A flag that is set and true (null counts as false). */
fun Boolean?.isTrue(): Boolean = this == true

/** An email address in a valid form. */
fun isValidEmail(email: String?): Boolean = !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

/** VISIBLE for true, GONE for false. */
fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

// Sign-up form

/** Null or below 0: no value the server would take (e.g. a role not chosen yet). */
fun Int?.isNullOrInvalid(): Boolean = !ValueUtils.isValid(this)

/** Text that is not blank. */
fun String?.isValid(): Boolean = !isNullOrBlank()

/** A mobile number that matches the organisation's pattern; any non-blank number when it has none. */
fun String?.isValidMobile(regex: Regex?): Boolean = !isNullOrBlank() && (regex == null || regex.matches(this))

// Profile forms

/** A parent's contact stays editable until the parent has signed up (signedUpKey NO). */
fun isEditable(signedUpKey: Int): Boolean = signedUpKey != OnboardingUtils.TriState.YES.value

fun isLocked(signedUpKey: Int): Boolean = !isEditable(signedUpKey)

fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()
