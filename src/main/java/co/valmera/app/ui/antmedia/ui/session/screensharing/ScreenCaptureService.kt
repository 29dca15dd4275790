package co.valmera.app.ui.antmedia.ui.session.screensharing

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/** Shares the tutor's screen in a live class while it runs; the action "STOP" ends it. */
class ScreenCaptureService : Service() {
    override fun onBind(intent: Intent?): IBinder = Binder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) stopSelf()
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_STOP = "STOP"
    }
}
