package co.valmera.app.ui.antmedia.ui.session.activities

import android.media.MediaPlayer
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.Events
import co.valmera.app.data.model.hms.HMSMetaData
import co.valmera.app.data.model.hms.HmsStudentMetaData
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import extensions.beGone
import extensions.beVisible
import extensions.hasValue
import extensions.validatePeerData
import hms.HmsSdkHolder
import json.GsonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.enums.HMSPeerUpdate
import logging.Logger
import registry.AppSessionRegistry
import schedulers.SchedulerProvider
import viewmodel.LiveSessionViewModel
import javax.inject.Inject

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener,
        View.OnClickListener {

    var isMuted: Boolean = false
    var isAudioEnabled: Boolean = false
    @Inject lateinit var viewModelFactory2: SchedulerProvider
    lateinit var mLiveSessionViewModel: LiveSessionViewModel
    var isSessionActive: Boolean = false
    var startTime: Int = -1
    var entityId: Int = -1

    var isTutor: Boolean = false
    lateinit var controlsLayout: LinearLayout
    var isFirstLoad: Boolean = true
    lateinit var compositeDisposable: jv.a_2
    var pendingMessage: String = ""

    /**
     * Dispatches peer events from the HMS SDK. Roles are compared as plain strings, so a renamed
     * role on the server silently falls through every branch here.
     */
    override fun onPeerUpdate(type: HMSPeerUpdate, peer: HMSPeer) {

        Logger.d(
            "@@LiveSessionActivity",
            "onPeerUpdate: " +
                    "type : " + type.name + "; " +
                    "name: " + peer.name + "; " + "role: " + peer.hmsRole.name
        )

        when (type) {
            HMSPeerUpdate.PEER_JOINED -> {

                // Peers whose customerUserID fails validatePeerData are ignored for joins and
                // leaves alike.
                if (validatePeerData(peer.customerUserID)) {
                    // 1 for any student role, 0 otherwise
                    val userTypeEvent =
                        if (peer.hmsRole.name == "student" || peer.hmsRole.name == "studenthandraise" || peer.hmsRole.name == "studentwebrtc") 1 else 0

                    refreshChatCountOnUi()

                    // On a student's device, any non-student peer joining is taken as the tutor
                    // coming back, so the "connected" title is restored only while the view model
                    // reports reconnecting.
                    if (userTypeEvent == 0 && !isTutor) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            if (mLiveSessionViewModel.isReconnecting()) {
                                onTitleChanged(getString(R.string.connected))
                                toggleScreenVisibility()
                            }
                        }
                    }

                    // A tutor tracks only student joins, while a student tracks every join, tutor
                    // included.
                    if ((isTutor && userTypeEvent == 1) || (!isTutor)) {
                            handlePeerJoined(userTypeEvent, peer)
                    }

                    if (userTypeEvent == 0 && !isTutor && hasValue(peer.metadata)) {
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_JOINED: tutor; meta: ${peer.metadata}")
                        // Tutor metadata is applied once per session; later joins of the tutor are
                        // skipped once isTutorMetaChecked is set.
                        if (!mLiveSessionViewModel.isTutorMetaChecked()) {
                            checkTutorMetaData(peer.metadata)
                            updateRaiseHandStatus(peer.metadata)
                        }
                    }
                }
            }
            HMSPeerUpdate.PEER_LEFT -> {
                Logger.d(
                    "@@LiveSessionActivity",
                    "onPeerUpdate: " +
                            "PEER_LEFT; name: ${peer.name}" +
                            "; cid: ${peer.customerUserID}; pid: ${peer.peerID}"
                )
                if (validatePeerData(peer.customerUserID)) {

                    // 1 for any student role, 0 otherwise
                    val userTypeEvent =
                        if (peer.hmsRole.name == "student" || peer.hmsRole.name == "studenthandraise" || peer.hmsRole.name == "studentwebrtc") 1 else 0

                    Logger.d("@@LiveSessionActivity", "onPeerUpdate: : PEER_LEFT: userTypeEvent: $userTypeEvent")
                    if ((isTutor && userTypeEvent == 1) || (!isTutor)) {
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; calling leftSession; 2")
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; ${peer.customerUserID}; ${peer.peerID};")
                        // The leaving peer is matched by peerID, not customerUserID, so a rejoin
                        // under a new peerID is not mistaken for this one. The result is null when
                        // the peer was never registered.
                        val peerToBeRemoved =
                            AppSessionRegistry.getInstance().getParticipants().filter {
                                it.hmsPeer?.peerID == peer.peerID
                            }.firstOrNull()
                        Logger.d(
                            "@@LiveSessionActivity",
                            "onPeerUpdate: PEER_LEFT: peerToBeRemoved: ${peerToBeRemoved?.name}"
                        )
                        // A tutor posts the leave event only for a registered participant. A
                        // student posts it even when no match is found.
                        if ((isTutor && peerToBeRemoved != null) || (!isTutor)) {

                            // If the leaving student held an accepted hand raise, the flag is
                            // cleared so another student can be accepted.
                            val handRaiseStatus = peerToBeRemoved?.studentMetaData ?.handraiseStatus
                            handRaiseStatus?.let {
                                if(it == HandRaiseAction.HR_ACC.name)
                                    getSessionConfig().setHandRaiseAccepted(false)
                            }

                            AppSessionRegistry.getInstance().postEvent(
                                Events(
                                    peer.customerUserID.toString(),
                                    peer.peerID,
                                    "",
                                    0,
                                    false,
                                    userTypeEvent,
                                    peer.name,
                                    ""
                                )
                            )
                        }
                    }

                    // On a student's device, any non-student peer leaving shows the tutor-ended
                    // message. It is launched on Main because it updates the UI.
                    if (userTypeEvent == 0 && !isTutor) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            onRoomNameChanged(getString(R.string.network_issue_tutor_end_error))
                        }
                    }
                    Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; checking tutor disconnection case")
                    if (!isTutor) {
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; current is student; peer role: ${peer.hmsRole.name}")
                        if ((peer.hmsRole.name == "tutor")) {
                            Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; peer left is tutor; ${peer.name}")
                            // A student on stage whose tutor drops is taken off stage locally,
                            // since no tutor remains to change the role back.
                            val currentRole = HmsSdkHolder.getHmsSdk()?.localPeer?.hmsRole?.name
                            when (currentRole) {
                                "studenthandraise" -> {
                                    Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; handraise session & tutor disconnection")
                                    mLiveSessionViewModel.setHandRaiseStatus(HandRaiseAction.HR_REQ_ACC_WITHDRAW)
                                    mLiveSessionViewModel.setStudentOnStage(false)
                                    mLiveSessionViewModel.setLastHandRaiseAction(HandRaiseAction.HR_NONE)
                                }
                            }
                        }
                    } else {
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; isTutor")
                        if ((peer.hmsRole.name == "studenthandraise")) {
                            Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; peer left is student; ${peer.name}")
                        }
                    }
                }
            }
            HMSPeerUpdate.METADATA_CHANGED -> {
                val metaData = peer.metadata
                Logger.d("@@LiveSessionActivity", "onPeerUpdate: HMSPeerUpdate.METADATA_CHANGED; metaData: $metaData")
                if (isTutor) {
                    // The tutor side parses student metadata; a null parse result skips the whole
                    // update.
                    GsonHelper().create().fromJson(metaData, HmsStudentMetaData::class.java)
                        ?.let { hmsStudentMetaData ->

                            Logger.d(
                                "@@LiveSessionActivity",
                                "onPeerUpdate: HMSPeerUpdate.METADATA_CHANGED: participantsSize: ${AppSessionRegistry.getInstance().getParticipants().size}"
                            )

                            if (AppSessionRegistry.getInstance().getParticipants().size > 0) {
                                for (participant in AppSessionRegistry.getInstance().getParticipants()) {
                                    // Participants are matched by hmsUniqueID against the SDK's
                                    // customerUserID, not by peerID.
                                    if (peer.customerUserID == participant.hmsUniqueID) {

                                        Logger.d(
                                            "@@LiveSessionActivity",
                                            "onPeerUpdate: metaDataChanged: assigning meta to participant: ${participant.name}; ${hmsStudentMetaData.handraiseStatus}"
                                        )
                                        // Metadata is stored before branching, so
                                        // updateParticipant below always sends the latest
                                        // hand-raise status.
                                        participant.studentMetaData = hmsStudentMetaData

                                        // A student who withdraws after being accepted is moved
                                        // back to the student role with force set. getStudentRole
                                        // must not be null here, or the !! throws.
                                        if(hmsStudentMetaData.handraiseStatus == HandRaiseAction.HR_REQ_ACC_WITHDRAW.name){
                                            val newRole = mLiveSessionViewModel.getStudentRole()
                                            HmsSdkHolder.getHmsSdk()?.changeRoleOfPeer(peer, newRole!!, true, RoleChangeListener(participant, this))
                                        } else if(hmsStudentMetaData.handraiseStatus == HandRaiseAction.HR_REQ.name){

                                            if (isTutor) {
                                                genericCustomToastMessage(
                                                    String.format(
                                                        getString(R.string.has_sent_hand_raise),
                                                        peer.name
                                                    ),
                                                    R.drawable.ic_new_hand_raise_message
                                                )
                                                // The yellow hand-raise icon is shown only when the
                                                // session config screen is not added. A delay of 0
                                                // still posts the change to run later rather than
                                                // inline.
                                                if(!getSessionConfig().isAdded) {

                                                    runDelayed({
                                                        getBinding()?.ivHandRaise ?.let { iv->
                                                            Glide.with(this@LiveSessionActivity)
                                                                .load(R.drawable.ic_new_hand_raise_yellow)
                                                                .into(iv)
                                                        }
                                                        getBinding() ?.ivHandRaise ?.beVisible()
                                                    }, 0)
                                                }

                                                // The sound plays only when both the sound setting
                                                // and hand raising are on. create() prepares the
                                                // player, so start() can follow directly.
                                                if(mLiveSessionViewModel.isHandraiseSoundOn()) {
                                                    if (mLiveSessionViewModel.isHandraiseAllowed()) {
                                                        val mediaPlayer = MediaPlayer.create(this, R.raw.hand_raise_notication_sound)
                                                        mediaPlayer.start() // no need to call prepare(); create() does that for you
                                                    }


                                                }
                                            }

                                        } else if (hmsStudentMetaData.handraiseStatus == HandRaiseAction.HR_REQ_WITHDRAW.name){
                                            // A withdrawn request hides the icon, but the
                                            // participant's stored metadata is still updated
                                            // below.
                                            runDelayed({
                                                getBinding() ?.ivHandRaise ?.beGone()
                                            },0)
                                        }
                                        mLiveSessionViewModel.updateParticipant(participant)
                                    }
                                }
                            }
                        }
                } else {
                    // Students only react to metadata published by the tutor role.
                    if (peer.hmsRole.name == "tutor") {

                        val hmsMetaData =
                            GsonHelper().create().fromJson(metaData, HMSMetaData::class.java)
                        // The hand-raise toggle acts only on a real state change, so repeated
                        // tutor metadata with the same value does not repeat the toast.
                        if(hmsMetaData.isHandraiseEnable == "HANDRAISE_DISABLED") {
                            if(mLiveSessionViewModel.isHandraiseEnabled()) {
                                mLiveSessionViewModel.setHandraiseEnabled(false)
                                mLiveSessionViewModel.setHandraiseButtonVisible(false)
                                genericCustomToastMessage(
                                    getString(R.string.tutor_has_disabled_handraise),
                                    R.drawable.ic_new_hand_raise_message
                                )
                            }
                        } else if(hmsMetaData.isHandraiseEnable == "HANDRAISE_ENABLED"){
                            if(!mLiveSessionViewModel.isHandraiseEnabled()){
                                mLiveSessionViewModel.setHandraiseEnabled(true)
                                mLiveSessionViewModel.setHandraiseButtonVisible(true)
                                if (mLiveSessionViewModel.hasUser(getDataManager().getUserId().toString())) {
                                } else {
                                    if(mLiveSessionViewModel.isHandraiseAllowed()) {
                                        if(mLiveSessionViewModel.isHandraiseEnabled()) {
                                        }
                                    }
                                }
                            }
                        }
                        // Poll results are applied on every tutor metadata change, whatever the
                        // hand-raise value.
                        hmsMetaData.pollResults?.let{
                            setPollResultFromHms(it)
                        }
                    }
                }
            }
            HMSPeerUpdate.ROLE_CHANGED -> {
                Logger.d(
                    "@@LiveSessionActivity",
                    "onPeerUpdate: role changed to : ${peer.hmsRole.name}; " + "pid: ${peer.peerID}"
                )
                // The metadata is parsed before the role checks, and the result may be null. A
                // null result skips the when block but still resets the stage state below.
                val hmsStudentMetaData =
                    GsonHelper().create().fromJson(peer.metadata, HmsStudentMetaData::class.java)

                if (!isTutor) {
                    // The local student being moved back to a viewer role ends any hand-raise
                    // state. Only a rejection gets its own toast.
                    if ((peer.hmsRole.name == "student" || peer.hmsRole.name == "studentwebrtc") && peer.isLocal) {
                        when (hmsStudentMetaData?.handraiseStatus) {
                            HandRaiseAction.HR_ACC.name,
                            HandRaiseAction.HR_REQ.name,
                            HandRaiseAction.HR_REQ_ACC_WITHDRAW.name,
                            HandRaiseAction.HR_REQ_WITHDRAW.name -> {
                                mLiveSessionViewModel.setHandRaiseStatus(HandRaiseAction.HR_NONE)
                            }
                            HandRaiseAction.HR_REQ_REJ.name -> {
                                genericCustomToastMessage(
                                    getString(R.string.tutor_reject_your_handraise),
                                    R.drawable.ic_new_hand_raise_message
                                )
                                mLiveSessionViewModel.setHandRaiseStatus(HandRaiseAction.HR_NONE)
                            }
                        }
                        // These resets run for every demotion, whatever the previous status was.
                        mLiveSessionViewModel.setLastHandRaiseAction(HandRaiseAction.HR_NONE)
                        mLiveSessionViewModel.setStudentOnStage(false)

                        // After leaving the stage, the student returns to HLS playback, with the
                        // active peer cleared, or to the zero-lag view when that mode is on.
                        if (!mLiveSessionViewModel.isZeroLagLive()) {

                            mLiveSessionViewModel.setActivePeer(null)
                            switchStudentToHls()
                        } else {
                            switchStudentViewToZeroLagLive()
                        }
                    } else if (peer.isLocal && peer.hmsRole.name == "studenthandraise") {
                        mLiveSessionViewModel.setHandRaiseStatus(HandRaiseAction.HR_ACC)
                        genericCustomToastMessage(
                            getString(R.string.tutor_accepted_your_handraise),
                            R.drawable.ic_new_hand_raise_message
                        )
                        switchToWebRtcView()
                    } else {
                        Logger.d(
                            "@@LiveSessionActivity",
                            "onPeerUpdate: ROLE_CHANGED: peer isn't local; pid: ${peer.peerID}"
                        )
                    }
                }
            }
        }
    }
}
