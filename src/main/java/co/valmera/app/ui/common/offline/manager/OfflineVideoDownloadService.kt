package co.valmera.app.ui.common.offline.manager

import android.app.Notification
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper

/**
 * Runs the app's video downloads (the download tracker sends it its requests).
 */
class OfflineVideoDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID_NONE) {

    override fun getDownloadManager(): DownloadManager =
        (application as ValmeraApplication).getDownloadManager()

    override fun getScheduler(): Scheduler? = null

    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        DownloadNotificationHelper(this, CHANNEL_ID)
            .buildProgressNotification(this, R.mipmap.ic_launcher, null, null, downloads, notMetRequirements)

    companion object {
        private const val CHANNEL_ID = "downloads"
    }
}
