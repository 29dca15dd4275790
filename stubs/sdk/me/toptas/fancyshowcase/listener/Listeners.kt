/* Stand-in for FancyShowCaseView's listeners (see ../FancyShowCase.kt). */
package me.toptas.fancyshowcase.listener

import android.view.View

fun interface OnViewInflateListener {
    fun onViewInflated(view: View)
}

interface DismissListener {
    fun onDismiss(id: String?)
    fun onSkipped(id: String?)
}
