package co.valmera.app

import android.app.Application
import android.content.Context

/**
 * The app's Application: holds the process-wide context that enum initialisers read.
 */
class ValmeraApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        A = this
    }

    companion object {
        /** The application context, set in onCreate. */
        @JvmField
        var A: Context? = null
    }
}
