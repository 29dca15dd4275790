package onboarding

/** A page that handles the back key itself. */
interface BackPressedListener {
    fun onBackPressed()
}
