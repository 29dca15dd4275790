package co.valmera.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.network.WebSocketManager
import co.valmera.app.di.ActivityComponent
import co.valmera.app.di.Components

/**
 * The app's Application: creates the Dagger component and holds the process-wide state that
 * screens and presenters share.
 */
class ValmeraApplication : Application() {

    lateinit var component: ActivityComponent
        private set

    /** The live connection the homes (re)start when the organisation's details arrive. */
    val webSocketManager = WebSocketManager()

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = this
        component = Components.create(this)
    }

    companion object {
        private lateinit var instance: ValmeraApplication

        /** The application context, set in onCreate; enum initialisers read their texts through it. */
        @JvmField
        var context: Context? = null

        /** Failed 502/503/504 or timed-out calls since the last good org-details answer. */
        @JvmField
        var retryCount = 0

        @JvmField
        var appPrefix = "valmera"

        @JvmField
        var cachedOrgDetails: OrgDetailsResponse? = null

        @JvmField
        var hasPendingSync: Boolean = false

        @JvmField
        var orgDetailsSynced = false

        @JvmField
        var speedWarningShown = false

        @JvmStatic
        fun getInstance(): ValmeraApplication = instance

        @SuppressLint("HardwareIds")
        fun getDeviceId(): String =
            Settings.Secure.getString(instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
