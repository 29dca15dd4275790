/*
 * Builds a vertical list of text rows, Auto first and then the given qualities in order, and puts
 * a tick on the row equal to the selected quality. setUp must run before getPopupWindow returns a
 * window with content. Every dismissal, whether from a tap or any other cause, calls onDismiss.
 */
package popup

import android.app.Activity
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/** The player's quality menu: one row a quality; a choice caps the track selector's video height. */
class BitratePopupMenu(private var selectedQuality: String?, private val onDismiss: () -> Unit) {

    /**
     * This is an empty window until setUp replaces it, so calling getPopupWindow before setUp
     * returns a window with nothing in it.
     */
    private var popupWindow = PopupWindow()

    fun setUp(activity: Activity, trackSelector: DefaultTrackSelector, qualities: List<String>) {
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val window = PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        (listOf(AUTO) + qualities).forEach { quality ->
            list.addView(TextView(activity).apply {
                // The tick is drawn only while setUp builds the rows, so a new choice shows its
                // tick the next time setUp runs.
                text = if (quality == selectedQuality) "✓ $quality" else quality
                setOnClickListener {
                    selectedQuality = quality
                    // A numeric label becomes the height cap, so "720" allows video up to 720
                    // pixels high. Auto, or any other label that isn't a number, gives
                    // Int.MAX_VALUE, which removes the cap. Width is never capped.
                    val height = quality.toIntOrNull() ?: Int.MAX_VALUE
                    trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSize(Int.MAX_VALUE, height))
                    window.dismiss()
                }
            })
        }
        window.setOnDismissListener { onDismiss() }
        popupWindow = window
    }

    fun getPopupWindow(): PopupWindow = popupWindow

    companion object {
        const val AUTO = "Auto"
    }
}
