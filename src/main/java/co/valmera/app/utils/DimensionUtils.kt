/*
 * Converts a size in density-independent pixels to pixels with the given context's display
 * metrics, as a static call from Java.
 */
package co.valmera.app.utils

import android.content.Context
import android.util.TypedValue

/** Density-independent sizes in pixels. */
object DimensionUtils {
    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
