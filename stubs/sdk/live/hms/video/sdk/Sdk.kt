/*
 * Stand-in for the 100ms video SDK (live.hms.video.*), a media server's client that no registry
 * serves. It carries no media: a join answers with the room and the local peer (its role read from
 * the token the app's server issued, "<room>:<role>:<user>"), HLS starts with the stream address
 * given in its config, and leave or end call their callbacks. Rooms live in this process, so a
 * tutor and a student in one run see each other's peers, messages and metadata.
 */
package live.hms.video.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import live.hms.video.connection.stats.HMSStatsObserver
import live.hms.video.error.HMSException
import live.hms.video.media.settings.HMSTrackSettings
import live.hms.video.media.settings.HMSVideoTrackSettings
import live.hms.video.media.tracks.HMSLocalAudioTrack
import live.hms.video.media.tracks.HMSLocalVideoTrack
import live.hms.video.sdk.models.HMSConfig
import live.hms.video.sdk.models.HMSHLSConfig
import live.hms.video.sdk.models.HMSHLSStreamingState
import live.hms.video.sdk.models.HMSHLSVariant
import live.hms.video.sdk.models.HMSLocalPeer
import live.hms.video.sdk.models.HMSMessage
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.HMSRemovedFromRoom
import live.hms.video.sdk.models.HMSRoom
import live.hms.video.sdk.models.enums.HMSPeerUpdate
import live.hms.video.sdk.models.enums.HMSRoomUpdate
import live.hms.video.sdk.models.role.HMSRole
import live.hms.video.sessionstore.HmsSessionStore

interface HMSActionResultListener {
    fun onError(error: HMSException)
    fun onSuccess()
}

interface HMSMessageResultListener {
    fun onError(error: HMSException)
    fun onSuccess(hmsMessage: HMSMessage)
}

class HMSSDK private constructor(val trackSettings: HMSTrackSettings?) {

    class Builder(context: Context) {
        private var settings: HMSTrackSettings? = null
        fun setTrackSettings(settings: HMSTrackSettings): Builder = apply { this.settings = settings }
        fun build(): HMSSDK = HMSSDK(settings)
    }

    /** A room shared by the SDKs of this process. */
    class Room(val id: String) {
        val members = LinkedHashMap<HMSSDK, HMSPeer>()
        val hms = HMSRoom(id, id)
        val store = HmsSessionStore()
    }

    private val main = Handler(Looper.getMainLooper())
    private var listener: HMSUpdateListener? = null
    private var joined: Room? = null
    private var statsObserver: HMSStatsObserver? = null

    var localPeer: HMSLocalPeer? = null
        private set
    val room: HMSRoom? get() = joined?.hms
    val peers: List<HMSPeer> get() = joined?.members?.values?.toList() ?: emptyList()

    fun getRoles(): List<HMSRole> = ROLES.map { HMSRole(it) }

    fun join(config: HMSConfig, hmsUpdateListener: HMSUpdateListener) {
        val parts = config.authtoken.split(":")
        if (parts.size < 3) {
            main.post { hmsUpdateListener.onError(HMSException(401, "Invalid token", "JOIN", "Token is not valid", "InvalidToken")) }
            return
        }
        listener = hmsUpdateListener
        val room = synchronized(ROOMS) { ROOMS.getOrPut(parts[0]) { Room(parts[0]) } }
        val camOn = trackSettings?.video != null
        val peer = HMSLocalPeer(parts[2] + "-" + (++peerCount), config.userName, parts[2], HMSRole(parts[1]), config.metadata,
            HMSLocalAudioTrack(), if (camOn) HMSLocalVideoTrack(trackSettings?.video ?: HMSVideoTrackSettings.Builder().build()) else null)
        localPeer = peer
        joined = room
        val others = room.members.toMap()
        room.members[this] = peer
        room.hms.peerList = room.members.values.toList()
        main.post {
            hmsUpdateListener.onJoin(room.hms)
            hmsUpdateListener.onSessionStoreAvailable(room.store)
            if (room.hms.hlsStreamingState?.running == true) {
                hmsUpdateListener.onRoomUpdate(HMSRoomUpdate.HLS_STREAMING_STATE_UPDATED, room.hms)
            }
        }
        others.forEach { (sdk, other) ->
            sdk.post { it.onPeerUpdate(HMSPeerUpdate.PEER_JOINED, peer.asRemote()) }
            main.post { hmsUpdateListener.onPeerUpdate(HMSPeerUpdate.PEER_JOINED, other.asRemote()) }
        }
    }

    private fun post(call: (HMSUpdateListener) -> Unit) {
        val l = listener ?: return
        main.post { call(l) }
    }

    private fun others(): List<HMSSDK> = joined?.members?.keys?.filter { it !== this } ?: emptyList()

    fun leave(hmsActionResultListener: HMSActionResultListener? = null) {
        val room = joined
        val peer = localPeer
        if (room != null && peer != null) {
            room.members.remove(this)
            room.hms.peerList = room.members.values.toList()
            room.members.keys.forEach { sdk -> sdk.post { it.onPeerUpdate(HMSPeerUpdate.PEER_LEFT, peer.asRemote()) } }
        }
        joined = null
        listener = null
        main.post { hmsActionResultListener?.onSuccess() }
    }

    /**
     * The lock argument is ignored in this stub, unlike the 100ms SDK, where a locked room can't
     * be joined again. Here the room is only dropped from this process, so a later join with the
     * same room name opens it afresh.
     */
    fun endRoom(reason: String, lock: Boolean, hmsActionResultListener: HMSActionResultListener) {
        val room = joined
        if (room == null) {
            main.post { hmsActionResultListener.onError(HMSException(404, "Not in a room", "END_ROOM", "Not in a room", "NotJoined")) }
            return
        }
        others().forEach { sdk ->
            sdk.post { it.onRemovedFromRoom(HMSRemovedFromRoom(reason, localPeer, true)) }
            sdk.joined = null
        }
        room.members.clear()
        room.hms.hlsStreamingState = null
        synchronized(ROOMS) { ROOMS.remove(room.id) }
        joined = null
        main.post { hmsActionResultListener.onSuccess() }
    }

    fun startHLSStreaming(config: HMSHLSConfig?, hmsActionResultListener: HMSActionResultListener) {
        val room = joined
        val url = config?.meetingURLVariants?.firstOrNull()?.meetingUrl
        if (room == null || url.isNullOrEmpty()) {
            main.post { hmsActionResultListener.onError(HMSException(400, "No stream address", "HLS", "No stream address", "HLSError")) }
            return
        }
        room.hms.hlsStreamingState = HMSHLSStreamingState(true, arrayListOf(HMSHLSVariant(url)))
        main.post { hmsActionResultListener.onSuccess() }
        room.members.keys.forEach { sdk -> sdk.post { it.onRoomUpdate(HMSRoomUpdate.HLS_STREAMING_STATE_UPDATED, room.hms) } }
    }

    fun stopHLSStreaming(config: HMSHLSConfig? = null, hmsActionResultListener: HMSActionResultListener) {
        val room = joined
        room?.hms?.hlsStreamingState = HMSHLSStreamingState(false, arrayListOf())
        main.post { hmsActionResultListener.onSuccess() }
        room?.members?.keys?.forEach { sdk -> sdk.post { it.onRoomUpdate(HMSRoomUpdate.HLS_STREAMING_STATE_UPDATED, room.hms) } }
    }

    fun sendBroadcastMessage(message: String, type: String, resultListener: HMSMessageResultListener) {
        val sent = HMSMessage(message, type, localPeer)
        others().forEach { sdk -> sdk.post { it.onMessageReceived(HMSMessage(message, type, localPeer?.asRemote())) } }
        main.post { resultListener.onSuccess(sent) }
    }

    fun changeMetadata(metadata: String, hmsActionResultListener: HMSActionResultListener) {
        val peer = localPeer ?: return
        peer.metadata = metadata
        others().forEach { sdk -> sdk.post { it.onPeerUpdate(HMSPeerUpdate.METADATA_CHANGED, peer.asRemote()) } }
        main.post { hmsActionResultListener.onSuccess() }
    }

    /**
     * The force argument is ignored in this stub: the role changes at once and the peer gets
     * ROLE_CHANGED. In the 100ms SDK, a false force instead sends the peer a role change request
     * that it must accept.
     */
    fun changeRoleOfPeer(forPeer: HMSPeer, toRole: HMSRole, force: Boolean, hmsActionResultListener: HMSActionResultListener) {
        val room = joined
        val entry = room?.members?.entries?.firstOrNull { it.value.peerID == forPeer.peerID }
        if (entry == null) {
            main.post { hmsActionResultListener.onError(HMSException(404, "Peer not found", "ROLE", "Peer not found", "PeerNotFound")) }
            return
        }
        entry.value.hmsRole = toRole
        entry.key.post { it.onPeerUpdate(HMSPeerUpdate.ROLE_CHANGED, entry.value) }
        room.members.keys.filter { it !== entry.key }.forEach { sdk -> sdk.post { it.onPeerUpdate(HMSPeerUpdate.ROLE_CHANGED, entry.value.asRemote()) } }
        main.post { hmsActionResultListener.onSuccess() }
    }

    /**
     * This stub keeps the observer but never calls it, unlike the 100ms SDK, which reports local,
     * remote and RTC stats to it while in a room.
     */
    fun addRtcStatsObserver(observer: HMSStatsObserver) {
        statsObserver = observer
    }

    fun removeRtcStatsObserver() {
        statsObserver = null
    }

    companion object {
        private val ROOMS = HashMap<String, Room>()
        private var peerCount = 0
        private val ROLES = listOf("tutor", "student", "studenthandraise", "studentwebrtc")

        /** Test seam: the rooms of this process are forgotten. */
        @JvmStatic
        fun resetRooms() = synchronized(ROOMS) { ROOMS.clear() }
    }
}

private fun HMSPeer.asRemote(): HMSPeer =
    HMSPeer(peerID, name, customerUserID, hmsRole, metadata, audioTrack, videoTrack, false)

interface HMSUpdateListener {
    fun onJoin(room: HMSRoom)
    fun onPeerUpdate(type: HMSPeerUpdate, peer: HMSPeer)
    fun onRoomUpdate(type: HMSRoomUpdate, hmsRoom: HMSRoom)
    fun onTrackUpdate(type: live.hms.video.sdk.models.enums.HMSTrackUpdate, track: live.hms.video.media.tracks.HMSTrack, peer: HMSPeer)
    fun onMessageReceived(message: HMSMessage)
    fun onRoleChangeRequest(request: live.hms.video.sdk.models.HMSRoleChangeRequest)
    fun onReconnecting(error: HMSException) {}
    fun onReconnected() {}
    fun onError(error: HMSException)
    fun onChangeTrackStateRequest(details: live.hms.video.sdk.models.trackchangerequest.HMSChangeTrackStateRequest) {}
    fun onRemovedFromRoom(notification: HMSRemovedFromRoom) {}
    fun onSessionStoreAvailable(sessionStore: HmsSessionStore) {}
}
