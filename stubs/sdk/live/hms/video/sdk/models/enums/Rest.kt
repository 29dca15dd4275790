/*
 * Stand-in for the 100ms SDK's enums, roles, errors, tracks, settings, stats and session store;
 * see live/hms/video/sdk/Sdk.kt. Tracks carry no media: they hold their mute state and their sinks.
 */
@file:Suppress("unused")
package live.hms.video.sdk.models.enums

enum class HMSPeerUpdate { PEER_JOINED, PEER_LEFT, METADATA_CHANGED, ROLE_CHANGED }

enum class HMSRoomUpdate { ROOM_PEER_COUNT_UPDATED, HLS_STREAMING_STATE_UPDATED }

enum class HMSTrackUpdate { TRACK_ADDED, TRACK_REMOVED, TRACK_MUTED, TRACK_UNMUTED }
