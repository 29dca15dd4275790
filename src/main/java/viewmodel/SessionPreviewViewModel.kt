package viewmodel

import amplitude.AmplitudeProcessor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3
import rebus.permissionutils.PermissionEnum
import recorder.AmplitudeRecorder
import javax.inject.Inject

/**
 * The pre-live preview's state: the session it leads to, the camera and mic choices handed on to
 * the live screen, and the mic meter's recorder.
 */
class SessionPreviewViewModel @Inject constructor() : ViewModel() {

    var liveSessionId = -1
    var existingSession: String? = null
    var sessionTitle = ""
    var whoCalledMe = ""
    var isTrialClass = false
    var isAgora = -1
    var paramList: ParamList? = null

    // The screen's toggles, and the choices handed on to the live screen
    var isVideoEnabled = true
    var isMicEnabled = true
    var isVideoOn = true
    var isMicOn = true
    var lensFacing = 0
    var isTutorPrivateChat = false

    var amplitudeRecorder: AmplitudeRecorder? = null
    var amplitudeProcessor: AmplitudeProcessor? = null

    // The join answers that say whether the session is hybrid
    val joinSessionResponse: LiveData<JoinHMSSessionResponseModel> = MutableLiveData()
    val joinSessionResponseV3: LiveData<JoinHmsSessionResponseV3> = MutableLiveData()

    fun buildPermissions(vararg permissions: String): List<PermissionEnum> =
        permissions.map { PermissionEnum.fromManifestPermission(it) }

    override fun onCleared() {
        amplitudeRecorder?.stopRecording()
    }
}
