package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import com.truecaller.android.sdk.TrueProfile

/**
 * Offered when the code cannot be sent: sign in another way, or go on with the details already
 * given (those of the profile, when there is one).
 */
class AlternateLoginDialog(context: Context, profile: TrueProfile?, callback: Callback) {

    interface Callback {
        fun onSignInSelected()

        fun onPrefilledLoginSelected()
    }

    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.alternate_login_title)
        .setMessage(profile?.email ?: context.getString(R.string.alternate_login_message))
        .setPositiveButton(R.string.alternate_login_prefilled) { _, _ -> callback.onPrefilledLoginSelected() }
        .setNegativeButton(R.string.alternate_login_sign_in) { _, _ -> callback.onSignInSelected() }
        .create()

    val isShowing: Boolean get() = dialog.isShowing

    fun show() = dialog.show()
}
