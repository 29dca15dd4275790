/*
 * Builds an alert dialog titled share_app. Its positive button sends a plain-text Play Store link
 * for this app's package to the system chooser, and its close button only dismisses the dialog.
 */
package sharing

import android.app.Dialog
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import share.ShareCallback

/**
 * Asks the user to share the app: "Share" hands the app's store page to the phone's share sheet.
 */
object AppSharingDialog {

    @JvmStatic
    fun newInstance(context: Context, data: AppSharingData, callback: ShareCallback): Dialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.share_app)
            .setPositiveButton(R.string.share) { _, _ ->
                val link = "https://play.google.com/store/apps/details?id=" + context.packageName
                // The chooser is given no title, so the system shows its own. The link text is the
                // store page's address with context.packageName appended.
                context.startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link), null))
            }
            .setNegativeButton(R.string.close, null)
            .create()
}
