package components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * A button with an icon and a label that can turn into a spinner with a progress label while
 * its action runs.
 */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val progress = ProgressBar(context)
    private val label = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isClickable = true
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
        addView(icon, LayoutParams(size, size))
        addView(progress, LayoutParams(size, size))
        progress.visibility = View.GONE
        label.setPadding(size / 2, 0, 0, 0)
        label.setTextColor(Color.WHITE)
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows the label and icon, or the spinner in place of the icon while loading. */
    fun setButtonState(loading: Boolean, text: String, @DrawableRes iconRes: Int) {
        icon.setImageResource(iconRes)
        showLoading(loading, text)
    }

    fun showLoading(loading: Boolean, text: String) {
        label.text = text
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        icon.visibility = if (loading) View.GONE else View.VISIBLE
    }
}
