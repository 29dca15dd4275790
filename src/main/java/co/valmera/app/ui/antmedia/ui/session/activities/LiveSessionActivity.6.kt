package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View

import androidx.lifecycle.lifecycleScope

import bf.Logger

import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceFactory

import h4.LiveSessionViewModel

import kotlinx.coroutines.launch

import live.hms.stats.PlayerEventsCollector
import live.hms.stats.PlayerEventsListener
import live.hms.stats.model.InitConfig
import live.hms.stats.model.PlayerStats
import live.hms.video.sdk.HMSUpdateListener

import v3.LiveSessionBinding

class LiveSessionActivity : BaseActivity(),
    HMSUpdateListener, View.OnClickListener, Player.Listener,
    MediaSourceFactory {

    private lateinit var mLiveSessionViewModel: LiveSessionViewModel

    private var binding: LiveSessionBinding? = null

    private var isTutor = false
    private var isLive = false

    private lateinit var simpleExoplayer: SimpleExoPlayer

    private var playerEventsCollector: PlayerEventsCollector? = null

    private var isSessionActive = false

    /**
     * Reads simpleExoplayer, which is lateinit, so calling this before the player is assigned
     * throws.
     */
    fun updateTimeBar() {
        val player = simpleExoplayer
        binding?.layoutContent?.timeBar?.apply {
            // Short non-live streams show the current position as the bar length
            if (player.duration < 60000 && !isLive) {
                setDuration(player.currentPosition)
            } else {
                setDuration(player.duration)
            }
            setPosition(player.currentPosition)
            setBufferedPosition(player.bufferedPosition)
        }
    }

    fun initPlayerEventsCollector() {
        InitConfig(2000)
        playerEventsCollector = PlayerEventsCollector(simpleExoplayer).apply {
            addListener(object : PlayerEventsListener {
                override fun onEventUpdate(playerStats: PlayerStats) {
                    Logger.d("@@LiveSessionActivity", "onEventUpdate: $playerStats")
                    mLiveSessionViewModel.updatePlayerStats(playerStats)
                }
            })
        }

    }

    fun setDefaultParticipantCount() {
        // The count is set only when the view model's role and the local isTutor flag both say
        // tutor.
        if (mLiveSessionViewModel.isTutorRole() && isTutor) {
            Logger.d("@@LiveSessionActivity", "setDefaultParticipantCountForTutor: inside if")
            binding?.layoutContent?.tvParticipantCount?.text =
                mLiveSessionViewModel.participantCountText(1, 1)
        }
    }

    fun disposeHlsView() {
        Logger.d("@@LiveSessionActivity", "disposeHlsView")
        lifecycleScope.launch {
            clearHlsView()
            // The view reset is posted, so it runs after clearHlsView returns.
            postOnMainDelayed({
                (binding?.hlsViewNew)?.apply {
                    setImageDrawable(null)
                }
                binding?.hlsPlayerView?.apply {
                    player = null
                }
            }, 0L)
        }
    }
}
