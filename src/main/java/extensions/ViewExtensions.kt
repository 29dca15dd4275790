package extensions

import android.view.View
import android.view.animation.AlphaAnimation

// Small view effects (login: OTP page).

/** Draws the eye to the view with a short fade-in. */
fun View.highlight() {
    startAnimation(AlphaAnimation(0.2f, 1f).apply { duration = 400 })
}

/** Enables or disables the view, dimming it while disabled. */
fun View.updateEnabled(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}

// Live classes
/** Shows the view. */
fun View.show() {
    visibility = View.VISIBLE
}

/** Hides the view and frees its space. */
fun View.hide() {
    visibility = View.GONE
}

/** Hides the view and keeps its space. */
fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

// Pre-live preview: the same as show() and hide() under the names it calls
fun View.visible() = show()

fun View.gone() = hide()
