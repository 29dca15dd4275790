/*
 * Shows the study material screen; start is the entry point that passes the tab and the video to
 * open, either of which may be null.
 */
package co.valmera.app.ui.common.freeresources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/**
 * The organisation's free study material, opened on a tab and a video when a link names them.
 */
class FreeResourcesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.study_material)
    }

    companion object {
        const val PARAM_TAB_NAME = "PARAM_TAB_NAME"
        const val PARAM_VIDEO_ID = "PARAM_VIDEO_ID"

        @JvmStatic
        fun start(context: Context, tabName: String?, videoId: String?) {
            // A context that is not an Activity has no task to start into, so
            // FLAG_ACTIVITY_NEW_TASK is added in that case.
            context.startActivity(Intent(context, FreeResourcesActivity::class.java)
                .putExtra(PARAM_TAB_NAME, tabName)
                .putExtra(PARAM_VIDEO_ID, videoId)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }
}
