/*
 * Handles install referrer broadcasts by sending the referrer string to UtmUpdateService to be
 * saved, then passing the same intent to the analytics CampaignTrackingReceiver. Any exception is
 * logged instead of thrown out of onReceive.
 */
package co.valmera.app.ui.common.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import co.valmera.app.utils.CommonUtils
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService
import com.google.android.gms.analytics.CampaignTrackingReceiver

class UtmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
       try {
           intent.extras?.let {
               // A missing referrer extra is sent as an empty string.
               val utmData = it.getString("referrer") ?: ""
               Intent(context, UtmUpdateService::class.java).apply {
                   action = "ACTION_SAVE_UTM"
                   putExtra("PARAM_UTM_DATA", utmData)
                   // From API 26 the service is started with startForegroundService, because of
                   // limits on starting background services there.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                       context.startForegroundService(this)
                   } else {
                       context.startService(this)
                   }
               }
           }
           CampaignTrackingReceiver().onReceive(context, intent)
       } catch (e: Exception) {
           CommonUtils.logException(e)
       }
    }

}
