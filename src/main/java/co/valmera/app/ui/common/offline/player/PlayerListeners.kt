package co.valmera.app.ui.common.offline.player

import android.app.Activity
import android.widget.Toast
import bf.PackageBlocker
import co.valmera.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import w7.RestrictionDialog
import x7.ConfirmationDialogListener

/** The watch-time limit's dialog closed: the player closes too. */
class RestrictionDialogListener(private val dialog: RestrictionDialog, private val activity: Activity) :
    RestrictionDialog.OnCloseListener {
    override fun onClose() {
        dialog.setOnCloseListener(null)
        activity.finish()
    }
}

/** A blocked app is installed: the player says which and closes. */
class BlockedPackagesCallback(private val scope: CoroutineScope, private val activity: Activity) : PackageBlocker.Callback {
    override fun onBlockedPackagesFound(packages: List<String>) {
        scope.launch {
            Toast.makeText(activity, activity.getString(R.string.blocked_apps_installed, packages.joinToString()), Toast.LENGTH_LONG).show()
            activity.finish()
        }
    }
}

/** The high-speed warning only informs: either answer closes it. */
class SpeedWarningListener : ConfirmationDialogListener {
    override fun onPositiveClick() {}
    override fun onNegativeClick() {}
}
