package bf

import android.app.Activity
import android.content.pm.PackageManager

/** Finds which of the given apps are installed on the device and reports them. */
class PermissionRequester(private val activity: Activity) {

    interface Callback {
        fun onResult(installed: List<String>)
    }

    fun request(packages: List<String>, callback: Callback) {
        val installed = packages.filter { name ->
            try {
                activity.packageManager.getPackageInfo(name, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        callback.onResult(installed)
    }
}
