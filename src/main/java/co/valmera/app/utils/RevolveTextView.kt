package co.valmera.app.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The watermark shown over a student's videos: the user's name and contact, which the drawer sets
 * for the logged-in student. A view shows it while the watermark is enabled.
 */
class RevolveTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        text = revolveText
        visibility = if (revolveEnabled) View.VISIBLE else View.GONE
    }

    companion object {
        private var revolveText = ""
        private var revolveEnabled = false

        @JvmStatic
        fun setRevolveText(text: String) {
            revolveText = text
        }

        @JvmStatic
        fun setRevolveEnabled(enabled: Boolean) {
            revolveEnabled = enabled
        }
    }
}
