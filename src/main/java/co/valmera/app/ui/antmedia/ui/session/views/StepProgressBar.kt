package co.valmera.app.ui.antmedia.ui.session.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A row of dots, lit from the first up to the current one: the mic's level meter. */
class StepProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val dotCount = 10
    private val lit = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x34, 0xC1, 0x76) }
    private val unlit = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xCE, 0xD5, 0xE0) }

    private var current = -1

    /** Lights the dots up to this one (0-based); -1 lights none, a value past the last lights all. */
    fun setCurrentProgressDot(dot: Int) {
        current = dot.coerceIn(-1, dotCount - 1)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val step = width.toFloat() / dotCount
        val radius = minOf(step, height.toFloat()) / 3
        for (i in 0 until dotCount) {
            canvas.drawCircle(step * i + step / 2, height / 2f, radius, if (i <= current) lit else unlit)
        }
    }
}
