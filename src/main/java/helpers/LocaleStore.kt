package helpers

import android.content.Context
import java.util.Locale

/**
 * Applies a language and country to the process and the app's resources.
 */
object LocaleStore {

    @JvmStatic
    fun setLocale(context: Context, language: String, country: String) {
        val locale = Locale(language, country)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
