// Stand-in for the Baidu OCR UI module's CropView (com.baidu.ocr.ui.crop, not served by Maven
// Central): setFilePath shows the picture upright and fitted to the view; crop cuts the part of
// the picture under a frame given in view coordinates.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var bitmap: Bitmap? = null
    private val shown = Matrix()

    fun setFilePath(path: String?) {
        bitmap?.recycle()
        bitmap = path?.let { decode(it) }
        fit()
        invalidate()
    }

    fun crop(frame: Rect): Bitmap? {
        val source = bitmap ?: return null
        val inverse = Matrix()
        if (!shown.invert(inverse)) return null
        val area = RectF(frame)
        inverse.mapRect(area)
        val left = area.left.toInt().coerceIn(0, source.width)
        val top = area.top.toInt().coerceIn(0, source.height)
        val right = area.right.toInt().coerceIn(0, source.width)
        val bottom = area.bottom.toInt().coerceIn(0, source.height)
        if (right <= left || bottom <= top) return null
        val cut = Bitmap.createBitmap(source, left, top, right - left, bottom - top)
        // The caller recycles the result, so it must never be the shown picture itself.
        return if (cut === source) source.copy(source.config ?: Bitmap.Config.ARGB_8888, false) else cut
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, shown, null) }
    }

    private fun fit() {
        shown.reset()
        val b = bitmap ?: return
        if (width == 0 || height == 0) return
        shown.setRectToRect(
            RectF(0f, 0f, b.width.toFloat(), b.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
    }

    private fun decode(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / sample > 2560) sample *= 2
        val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val degree = when (ExifInterface(path)
            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return decoded
        }
        val upright = Bitmap.createBitmap(
            decoded, 0, 0, decoded.width, decoded.height, Matrix().apply { postRotate(degree) }, true
        )
        if (upright !== decoded) decoded.recycle()
        return upright
    }
}
