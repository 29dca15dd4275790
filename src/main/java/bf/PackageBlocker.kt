package bf

import android.app.Activity
import android.content.pm.PackageManager

/**
 * Looks for installed apps the organisation blocks during playback (such as screen recorders) and
 * tells the callback which ones it found.
 */
class PackageBlocker(private val activity: Activity) {

    interface Callback {
        fun onBlockedPackagesFound(packages: List<String>)
    }

    fun checkBlockedPackages(blockedPackages: ArrayList<String>, callback: Callback) {
        val installed = blockedPackages.filter { isInstalled(it) }
        if (installed.isNotEmpty()) callback.onBlockedPackagesFound(installed)
    }

    private fun isInstalled(packageName: String): Boolean = try {
        activity.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
