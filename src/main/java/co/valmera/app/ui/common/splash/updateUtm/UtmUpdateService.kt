/*
 * onStartCommand does all the work. On O and later it first moves the service to the foreground.
 * For "ACTION_SAVE_UTM" it then parses the referrer and writes each utm_ value through the
 * application's DataManager, and finally it stops itself. Any other or missing action only does
 * the foreground step and the stop.
 */
package co.valmera.app.ui.common.splash.updateUtm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import co.valmera.app.R
import co.valmera.app.ValmeraApplication

/**
 * Saves the UTM values of the install referrer ("utm_source=...&utm_medium=..."), each under its
 * own name, then stops. Started from a broadcast, it runs in the foreground from O on.
 */
class UtmUpdateService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startInForeground()
        if (intent?.action == "ACTION_SAVE_UTM") {
            // The "?" prefix makes the string the query of a relative Uri, so its pairs can be
            // read by name. For example, "utm_source=a&utm_medium=b&gclid=c" saves utm_source and
            // utm_medium and skips gclid. A missing extra gives no names.
            val referrer = Uri.parse("?" + intent.getStringExtra("PARAM_UTM_DATA").orEmpty())
            val dataManager = (application as ValmeraApplication).component.dataManager()
            for (name in referrer.queryParameterNames) {
                if (name.startsWith("utm_")) dataManager.setUtmValue(name, referrer.getQueryParameter(name))
            }
        }
        // stopSelf(startId) stops only if no later start has arrived, and START_NOT_STICKY keeps
        // the system from recreating the service after it is killed.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private fun startInForeground() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.utm_channel), NotificationManager.IMPORTANCE_MIN))
        startForeground(1, NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.ic_info)
            .setContentTitle(getString(R.string.utm_channel)).build())
    }

    companion object {
        private const val CHANNEL = "utm"
    }
}
