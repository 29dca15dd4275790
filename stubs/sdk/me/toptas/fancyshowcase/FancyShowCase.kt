/*
 * Stand-in for FancyShowCaseView (me.toptas.fancyshowcase), a showcase overlay library that no
 * registry serves: a step inflates its layout over the screen, hides on dismiss and remembers a
 * "show once" id. Only the members the app calls.
 */
package me.toptas.fancyshowcase

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.toptas.fancyshowcase.listener.DismissListener
import me.toptas.fancyshowcase.listener.OnViewInflateListener

enum class FocusShape { CIRCLE, ROUNDED_RECTANGLE }

class FancyShowCaseView private constructor(private val builder: Builder) {
    private var overlay: View? = null

    fun isShownBefore(): Boolean =
        builder.showOnceId != null && prefs(builder.activity).getBoolean(builder.showOnceId, false)

    fun show() {
        val root = builder.activity.window.decorView as? ViewGroup ?: return
        val layout = builder.layoutRes
        val view = if (layout != 0) LayoutInflater.from(builder.activity).inflate(layout, root, false) else View(builder.activity)
        builder.showOnceId?.let { prefs(builder.activity).edit().putBoolean(it, true).apply() }
        overlay = view
        root.addView(view)
        builder.inflateListener?.onViewInflated(view)
        if (builder.closeOnTouch) view.setOnClickListener { hide() }
    }

    fun hide() {
        val view = overlay ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        overlay = null
        builder.dismissListener?.onDismiss(builder.showOnceId)
        builder.queue?.onStepHidden(this)
    }

    fun removeView() = hide()

    internal var queueHolder: FancyShowCaseQueue?
        get() = builder.queue
        set(value) { builder.queue = value }

    class Builder(val activity: Activity) {
        internal var layoutRes = 0
        internal var inflateListener: OnViewInflateListener? = null
        internal var focusView: View? = null
        internal var title: String? = null
        internal var shape = FocusShape.CIRCLE
        internal var closeOnTouch = true
        internal var dismissListener: DismissListener? = null
        internal var showOnceId: String? = null
        internal var queue: FancyShowCaseQueue? = null

        fun customView(layoutResource: Int, listener: OnViewInflateListener?) = apply { layoutRes = layoutResource; inflateListener = listener }
        fun focusOn(view: View) = apply { focusView = view }
        fun title(title: String) = apply { this.title = title }
        fun focusShape(focusShape: FocusShape) = apply { shape = focusShape }
        fun closeOnTouch(close: Boolean) = apply { closeOnTouch = close }
        fun enableTouchOnFocusedView(enable: Boolean) = this
        fun dismissListener(listener: DismissListener) = apply { dismissListener = listener }
        fun disableFocusAnimation() = this
        fun backgroundColor(color: Int) = this
        fun roundRectRadius(radius: Int) = this
        fun fitSystemWindows(fit: Boolean) = this
        fun showOnce(id: String) = apply { showOnceId = id }
        fun build() = FancyShowCaseView(this)
    }

    companion object {
        private fun prefs(context: Context) = context.getSharedPreferences("FancyShowCaseViewPrefs", Context.MODE_PRIVATE)
    }
}

class FancyShowCaseQueue {
    private val steps = ArrayList<FancyShowCaseView>()
    var current: FancyShowCaseView? = null
        private set

    fun add(showCaseView: FancyShowCaseView): FancyShowCaseQueue = apply {
        showCaseView.queueHolder = this
        steps.add(showCaseView)
    }

    fun show() {
        current = if (steps.isEmpty()) null else steps.removeAt(0)
        current?.let { if (it.isShownBefore()) internalNext() else it.show() }
    }

    private fun internalNext() = show()

    internal fun onStepHidden(view: FancyShowCaseView) {
        if (view === current) show()
    }

    fun cancel(hideCurrent: Boolean) {
        steps.clear()
        if (hideCurrent) current?.let { val c = it; current = null; c.hide() }
    }
}
