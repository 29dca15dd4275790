/* Stand-in for the 100ms player-stats library (live.hms.stats): it listens to the player and reports its state. */
package live.hms.stats

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import live.hms.stats.model.PlayerStats

interface PlayerEventsListener {
    fun onEventUpdate(playerStats: PlayerStats)
}

class PlayerEventsCollector(private val player: ExoPlayer) {
    private var listener: PlayerEventsListener? = null
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            listener?.onEventUpdate(PlayerStats(playbackState, player.bufferedPosition, player.currentPosition))
        }
    }

    fun addListener(listener: PlayerEventsListener) {
        this.listener = listener
        player.addListener(playerListener)
    }

    fun removeListener() {
        listener = null
        player.removeListener(playerListener)
    }
}
