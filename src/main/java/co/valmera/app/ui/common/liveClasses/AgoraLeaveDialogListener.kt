/*
 * Handles the two buttons of a leave-confirmation dialog: positive finishes the live class
 * activity and closes the dialog, negative only closes it.
 */
package co.valmera.app.ui.common.liveClasses

import dialoglisteners.ActionDialogListener
import dialogs.ActionDialog

class AgoraLeaveDialogListener(
    private val dialog: ActionDialog,
    private val activity: AgoraLiveClassesActivity
) : ActionDialogListener {

    override fun onPositiveClick() {
        activity.finish()
        dialog.dismiss()
    }

    override fun onNegativeClick() {
        dialog.dismiss()
    }
}
