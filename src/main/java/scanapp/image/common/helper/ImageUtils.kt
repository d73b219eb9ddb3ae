package scanapp.image.common.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.cookie.core.util.saveBitmap as saveBitmapFile
import java.io.File

object ImageUtils {

    /**
     * Cuts the centre of bitmap to the aspect ratio of the picture stored at filePath; null when
     * that picture cannot be read.
     */
    fun cropBitmap(context: Context, bitmap: Bitmap, filePath: String?): Bitmap? {
        filePath ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val ratio = bounds.outWidth.toFloat() / bounds.outHeight
        var w = bitmap.width
        var h = (w / ratio).toInt()
        if (h > bitmap.height) {
            h = bitmap.height
            w = (h * ratio).toInt()
        }
        if (w <= 0 || h <= 0) return null
        return Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
    }

    fun saveBitmap(bitmap: Bitmap, file: File): Boolean = saveBitmapFile(bitmap, file)
}
