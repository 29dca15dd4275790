package co.valmera.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.network.WebSocketManager
import co.valmera.app.di.ActivityComponent
import co.valmera.app.di.Components
import co.valmera.app.ui.common.offline.manager.DownloadTracker
import co.valmera.app.utils.RxBus
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import offline.DownloadEventListener
import schedulers.AppSchedulerProvider
import java.io.File
import java.util.concurrent.Executors

/**
 * The app's Application: creates the Dagger component and holds the process-wide state that
 * screens and presenters share.
 */
class ValmeraApplication : Application() {

    lateinit var component: ActivityComponent
        private set

    /** The live connection the homes (re)start when the organisation's details arrive. */
    val webSocketManager = WebSocketManager()

    // Homes: the app's event bus, the one-shot category and feedback screens, and the offline
    // downloads the drawer starts
    val rxBus = RxBus()

    /** The category picker is offered at most once a run; the home clears this when it opens it. */
    var isCategoryPending = true

    /** The feedback screen is offered at most once a run; the home clears this when it opens it. */
    var isFeedbackPending = true

    /** Told of download progress by the screen that shows downloads, when one is open. */
    var downloadEventListener: DownloadEventListener? = null

    private var downloadManager: DownloadManager? = null
    private var downloadTracker: DownloadTracker? = null

    fun getDownloadManager(): DownloadManager {
        downloadManager?.let { return it }
        val databaseProvider = StandaloneDatabaseProvider(this)
        val cache = SimpleCache(File(filesDir, "downloads"), NoOpCacheEvictor(), databaseProvider)
        return DownloadManager(this, databaseProvider, cache, DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2))
            .also { downloadManager = it }
    }

    // Online player: its renderers (extension decoders first when asked) and its network source
    fun buildRenderersFactory(preferExtensionDecoders: Boolean): RenderersFactory =
        DefaultRenderersFactory(this).setExtensionRendererMode(
            if (preferExtensionDecoders) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        )

    fun buildHttpDataSourceFactory(): HttpDataSource.Factory =
        DefaultHttpDataSource.Factory().setUserAgent(appPrefix).setAllowCrossProtocolRedirects(true)

    fun getDownloadTracker(): DownloadTracker {
        downloadTracker?.let { return it }
        return DownloadTracker(this, DefaultDataSource.Factory(this), getDownloadManager(), component.dataManager(),
            AppSchedulerProvider()).also { downloadTracker = it }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = this
        component = Components.create(this)
        // Logging out unsubscribes the user's push topics through FirebaseMessaging, which needs the
        // default FirebaseApp; its settings are the string resources of config_home.xml.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.google_app_id))
                .setApiKey(getString(R.string.google_api_key))
                .setProjectId(getString(R.string.project_id))
                .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                .build())
        }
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

        /** Times the home tabs were fetched again since the splash handed them over. */
        @JvmField
        var homeTabsRefreshCount = 0

        @JvmStatic
        fun getInstance(): ValmeraApplication = instance

        @SuppressLint("HardwareIds")
        fun getDeviceId(): String =
            Settings.Secure.getString(instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
