package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.data.model.antmedia.RoomParticipants
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import bf.PermissionRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.utils.HMSCameraSwitchListener
import logging.Logger
import me.toptas.fancyshowcase.listener.DismissListener

/** A student's role change by the tutor: on success the participant's hand raise is cleared. */
class RoleChangeListener(private val participant: RoomParticipants, private val activity: LiveSessionActivity) : HMSActionResultListener {
    override fun onSuccess() {
        activity.runOnUiThread {
            participant.isHandRaised = false
            activity.mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_NONE)
            activity.mLiveSessionViewModel.updateParticipant(participant)
        }
    }

    override fun onError(error: HMSException) {
        Logger.e("@@LiveSessionActivity", "changeRoleOfPeer: ${error.message}")
    }
}

/** The camera switch: the lens in use is stored once the switch is done. */
class SwitchCameraCallback(private val activity: LiveSessionActivity, private val isFront: Boolean) : HMSCameraSwitchListener {
    override fun onSuccess() {
        activity.runOnUiThread { activity.onCameraSwitched(isFront) }
    }
}

/** The showcase steps: a dismissed or skipped step is logged. */
class ShowcaseCallbackImpl : DismissListener {
    override fun onDismiss(id: String?) {
        Logger.d("@@LiveSessionActivity", "showcase dismissed: $id")
    }

    override fun onSkipped(id: String?) {
        Logger.d("@@LiveSessionActivity", "showcase skipped: $id")
    }
}

/** The blocked apps found on the device: a student with one installed cannot stay in the class. */
class BlockedPackagesCallback(private val scope: CoroutineScope, private val activity: LiveSessionActivity) : PermissionRequester.Callback {
    override fun onResult(installed: List<String>) {
        scope.launch {
            if (installed.isNotEmpty()) activity.blockForInstalledApps(installed) else activity.onSecurityChecked()
        }
    }
}
