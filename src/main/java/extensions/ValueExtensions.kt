package extensions

import android.util.Patterns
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
