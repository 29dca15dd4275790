package s6

import android.view.View
import android.widget.PopupWindow
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/** A playback speed of the speed menu, such as 1.25f "1.25X". */
data class SpeedOption(val rate: Float?, val label: String?)

/** A video track of the quality menu ("1280 x 720") and the override that selects it. */
data class QualityOption(
    val label: String?,
    val rendererIndex: Int,
    val selectionOverride: DefaultTrackSelector.SelectionOverride?,
    val rendererType: Int
)

/** A menu row's tap: the row's id less the menu's base id is the option's index; the menu closes. */
class OptionClickListener<T>(
    private val optionAt: (Int) -> T?,
    private val onSelected: (T?) -> Unit,
    private val baseId: Int,
    private val popup: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View) {
        onSelected(optionAt(v.id - baseId))
        popup.dismiss()
    }
}
