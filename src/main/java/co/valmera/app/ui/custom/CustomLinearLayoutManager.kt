/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime through a mutable
 * flag.
 */
package co.valmera.app.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager

class CustomLinearLayoutManager : LinearLayoutManager {
    var scrollEnabled = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    override fun canScrollVertically(): Boolean {
        // Both checks must pass, so a horizontal manager stays vertically unscrollable even with
        // the flag on.
        return scrollEnabled && super.canScrollVertically()
    }
}
