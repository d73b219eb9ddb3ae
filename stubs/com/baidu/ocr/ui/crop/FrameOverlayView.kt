// Stand-in for the Baidu OCR UI module's FrameOverlayView (com.baidu.ocr.ui.crop, not served by
// Maven Central): a crop frame over the picture, inset from the view's edges, whose corners the
// user drags; frameRect gives it in view coordinates.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class FrameOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val frame = RectF()
    private val margin = 20 * resources.displayMetrics.density
    private val minSide = 3 * margin
    private var corner = -1
    private val border = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val shade = Paint().apply { color = 0x99000000.toInt() }

    val frameRect: Rect
        get() = Rect(frame.left.toInt(), frame.top.toInt(), frame.right.toInt(), frame.bottom.toInt())

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        frame.set(margin, margin, w - margin, h - margin)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, shade)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), shade)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, shade)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, shade)
        canvas.drawRect(frame, border)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Corners: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
                val xs = floatArrayOf(frame.left, frame.right, frame.left, frame.right)
                val ys = floatArrayOf(frame.top, frame.top, frame.bottom, frame.bottom)
                corner = (0..3).firstOrNull { abs(xs[it] - event.x) < 2 * margin && abs(ys[it] - event.y) < 2 * margin } ?: -1
                return corner >= 0
            }
            MotionEvent.ACTION_MOVE -> if (corner >= 0) {
                val x = event.x.coerceIn(0f, width.toFloat())
                val y = event.y.coerceIn(0f, height.toFloat())
                if (corner % 2 == 0) frame.left = x.coerceAtMost(frame.right - minSide) else frame.right = x.coerceAtLeast(frame.left + minSide)
                if (corner < 2) frame.top = y.coerceAtMost(frame.bottom - minSide) else frame.bottom = y.coerceAtLeast(frame.top + minSide)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> corner = -1
        }
        return true
    }
}
