package helpers

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import java.io.File
import java.io.FileOutputStream

/**
 * Shares a picture (a score card) with its caption: through the apps the user picks, or straight
 * to WhatsApp when it is installed.
 */
object ShareUtils {

    private const val WHATSAPP = "com.whatsapp"

    fun shareImage(bitmap: Bitmap, context: Context, text: String?) {
        context.startActivity(Intent.createChooser(sendIntent(context, bitmap, text), null))
    }

    fun shareOnWhatsApp(context: Context, content: WhatsAppSharingContent) {
        val intent = sendIntent(context, content.bitmap, content.text).setPackage(WHATSAPP)
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
        else shareImage(content.bitmap, context, content.text)
    }

    fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    /** The picture goes into the app's cache and out through its FileProvider. */
    private fun sendIntent(context: Context, bitmap: Bitmap, text: String?): Intent {
        val file = File(File(context.cacheDir, "shared").apply { mkdirs() }, "share.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        return Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, text)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
