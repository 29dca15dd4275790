/*
 * Base for real-time call screens. On creation it queues a one-shot layout callback, fills a
 * shared DisplayMetrics from the default display, and lets content draw behind the system bars.
 * Subclasses override onLayoutReady to act once the content view has been measured.
 */
package co.valmera.app.ui.live

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import co.valmera.app.ui.base.BaseActivity
import androidx.core.view.WindowCompat

abstract class BaseRtcActivity : BaseActivity() {
    var displayMetrics: DisplayMetrics = DisplayMetrics()

    open fun onLayoutReady() {}

    fun readDisplayMetrics() {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
    }

    fun setupWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    fun registerLayoutListener() {
        val content = findViewById<View>(android.R.id.content)
        val observer = content.viewTreeObserver
        observer.addOnGlobalLayoutListener(ActivityLayoutListener(content, this))
    }

    // Notifies the activity once, after the first layout pass of the content view
    private class ActivityLayoutListener(
        private val view: View,
        private val activity: BaseRtcActivity
    ) :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed before notifying, so later layout passes never call
            // onLayoutReady again.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            activity.onLayoutReady()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration only queues the callback; layout happens after onCreate, so the metrics and
        // window setup are already done when onLayoutReady runs.
        registerLayoutListener()
        readDisplayMetrics()
        setupWindow()
    }
}
