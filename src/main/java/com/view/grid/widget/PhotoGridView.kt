/*
 * Overlays two vertical and two horizontal lines at the thirds of the view, splitting it into nine
 * equal cells.
 */
package com.view.grid.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The camera's framing guide: a 3 x 3 grid of thin lines over the preview. */
class PhotoGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint().apply {
        color = 0x99FFFFFF.toInt()
        // The lines are 1 dp wide.
        strokeWidth = resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 1..2) {
            // For a 900 x 600 px view, the lines fall at x 300 and 600 and at y 200 and 400.
            val x = width * i / 3f
            val y = height * i / 3f
            canvas.drawLine(x, 0f, x, height.toFloat(), paint)
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
        }
    }
}
