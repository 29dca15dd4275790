/*
 * Inflates a layout into a popup window and shows it at given coordinates over the anchor view.
 * Every direct child of the layout's root becomes a clickable row. A tap reports the row's view id
 * to the listener and closes the window, and any dismissal then reports onDismiss.
 */
package n9

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** A small popup over the player; each child with an id is a row that reports its id. */
class StatsPopupMenu(layoutRes: Int, private val anchor: View, private val listener: Listener) {

    interface Listener {
        fun onItemSelected(resId: Int)
        fun onDismiss()
    }

    private val content: View = LayoutInflater.from(anchor.context).inflate(layoutRes, null)
    private val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    init {
        (content as? ViewGroup)?.let { group ->
            for (i in 0 until group.childCount) {
                val row = group.getChildAt(i)
                // A child with no id reports View.NO_ID; nested views inside a row get no listener
                // of their own.
                row.setOnClickListener { listener.onItemSelected(row.id); window.dismiss() }
            }
        }
        window.setOnDismissListener { listener.onDismiss() }
    }

    fun showAt(x: Float, y: Float) {
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x.toInt(), y.toInt())
    }
}
