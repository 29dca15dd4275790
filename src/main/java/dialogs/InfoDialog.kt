package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R

/**
 * A short explanation with a heading and an OK button.
 */
class InfoDialog(private val context: Context, private val description: String?, private val heading: String?) {

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(heading)
            .setMessage(description)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
