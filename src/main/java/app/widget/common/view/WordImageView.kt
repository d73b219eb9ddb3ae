package app.widget.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image-only button whose art is a placeholder shape: the shape fills the view and its content
 * description is written over it in white, so the button shows what it does in every state.
 */
class WordImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    init {
        scaleType = ScaleType.FIT_XY
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val word = contentDescription?.toString() ?: return
        paint.textSize = minOf(14 * resources.displayMetrics.scaledDensity, (width - paddingLeft - paddingRight) * 0.9f / word.length)
        canvas.drawText(word, width / 2f, (height - paint.ascent() - paint.descent()) / 2, paint)
    }
}
