package co.valmera.app.ui.common.offline.player

import co.valmera.app.ui.base.BaseActivity

/**
 * The player of downloaded videos. The drawer tells it, for the logged-in user, whether the
 * revolving watermark runs over the video.
 */
open class ExoPlayerActivity : BaseActivity() {

    companion object {
        private var revolveTextEnabled = false

        @JvmStatic
        fun setRevolveTextEnabled(enabled: Boolean) {
            revolveTextEnabled = enabled
        }
    }
}
