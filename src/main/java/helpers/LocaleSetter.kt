package helpers

import android.content.Context

/**
 * Stores the language and country the app shows its texts in.
 */
class LocaleSetter(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveLanguage(language: String) = prefs.edit().putString(KEY_LANGUAGE, language).apply()

    fun saveCountry(country: String) = prefs.edit().putString(KEY_COUNTRY, country).apply()

    fun getCountry(): String? = prefs.getString(KEY_COUNTRY, null)

    companion object {
        const val PREFS = "locale_prefs"
        const val KEY_LANGUAGE = "language"
        const val KEY_COUNTRY = "country"
    }
}
