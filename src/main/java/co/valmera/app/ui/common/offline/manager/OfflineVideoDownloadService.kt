/*
 * A DownloadService that takes its DownloadManager from the application object, so the service
 * works on the manager the application provides. The super constructor gets the notification id,
 * the library's default update interval and the "downloads" channel. The foreground notification
 * is the same ongoing, indeterminate one whatever the downloads or their unmet requirements.
 */
package co.valmera.app.ui.common.offline.manager

import android.app.Notification
import androidx.core.app.NotificationCompat
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler

/**
 * Runs the app's video downloads (the download tracker sends it its requests).
 */
class OfflineVideoDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    CHANNEL_ID, R.string.exo_download_notification_channel_name, 0
) {

    override fun getDownloadManager(): DownloadManager =
        (application as ValmeraApplication).getDownloadManager()

    /**
     * With no Scheduler, the library restarts the service when download requirements are met only
     * if the app's process is still in memory.
     */
    override fun getScheduler(): Scheduler? = null

    // Built here: DownloadNotificationHelper's Android 12+ path needs a newer androidx.core than this build's 1.6.0.
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.exo_download_downloading))
            .setProgress(0, 0, true)
            .setOngoing(true)
            .build()

    companion object {
        // The channel id is shared by the super constructor, which sets up the channel, and by the
        // notification builder, which posts to it.
        private const val CHANNEL_ID = "downloads"
        private const val FOREGROUND_NOTIFICATION_ID = 1
    }
}
