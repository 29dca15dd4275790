package core

import android.content.Context
import java.io.File
import java.io.IOException

/** Where voice memos are recorded: a new file in the app's recordings folder. */
object AudioFileHelper {

    /** A new, empty file for a recording; null when the folder cannot be written. */
    fun createRecordingFile(context: Context): File? {
        val folder = File(context.getExternalFilesDir(null) ?: context.filesDir, "recordings")
        return try {
            if (!folder.isDirectory && !folder.mkdirs()) null
            else File.createTempFile("voice_memo_", ".m4a", folder)
        } catch (e: IOException) {
            null
        }
    }
}
