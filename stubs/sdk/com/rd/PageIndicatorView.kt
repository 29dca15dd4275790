// Stand-in for PageIndicatorView (com.rd; the library is published on no registry served here):
// a row of dots, the current page's filled, following the ViewPager it is given.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Unlike the library, this stub reads no layout attributes: each dot is 4 dp in radius, so 3 pages
 * measure 48 by 12 dp.
 */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 4 * resources.displayMetrics.density

    var count = 0
        private set
    var selection = 0
        private set

    fun setViewPager(pager: ViewPager?) {
        count = pager?.adapter?.count ?: 0
        selection = pager?.currentItem ?: 0
        pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selection = position
                invalidate()
            }
        })
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension((count * 4 * radius).toInt(), (3 * radius).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until count) {
            paint.color = if (i == selection) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle((4 * i + 2) * radius, 1.5f * radius, radius, paint)
        }
    }
}
