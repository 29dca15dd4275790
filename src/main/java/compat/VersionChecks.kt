package compat

import android.os.Build

/** Which storage permission the running Android asks for. */
object VersionChecks {
    /** READ_EXTERNAL_STORAGE until Android 12; Android 13 asks per media type. */
    @JvmStatic
    fun shouldUseReadStoragePermission(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU

    /** From Android 10 a live class needs no storage permission to record. */
    @JvmStatic
    fun shouldSkipReadStoragePermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
