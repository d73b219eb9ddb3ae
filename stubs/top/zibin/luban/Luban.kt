// Stand-in for Luban (top.zibin:Luban, not served by Maven Central): with/load/ignoreBy/
// setCompressListener/launch. Each picture above the ignoreBy size is decoded with Luban's sampling
// rule, turned upright from its EXIF orientation and written again as a JPEG (quality 60) in the
// cache folder; smaller ones are handed back as they are. Work runs off the main thread and the
// listener is called on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

object Luban {

    fun with(context: Context) = Builder(context)

    class Builder(private val context: Context) {
        private val paths = mutableListOf<String>()
        private var ignoreKb = 100
        private var listener: OnCompressListener? = null

        fun load(path: String) = apply { paths.add(path) }

        fun ignoreBy(kb: Int) = apply { ignoreKb = kb }

        fun setCompressListener(listener: OnCompressListener) = apply { this.listener = listener }

        fun launch() {
            val main = Handler(Looper.getMainLooper())
            for (path in paths) {
                main.post { listener?.onStart() }
                // Each picture gets its own thread here, so several pictures are compressed at
                // once and onSuccess can arrive in any order. Luban instead runs them one by one
                // on AsyncTask's serial executor, and with no picture loaded it calls onError,
                // which this stub never does.
                Thread {
                    try {
                        val file = compress(File(path))
                        main.post { listener?.onSuccess(file) }
                    } catch (e: Throwable) {
                        main.post { listener?.onError(e) }
                    }
                }.start()
            }
        }

        private fun compress(src: File): File {
            if (src.length() <= ignoreKb * 1024L) return src
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(src.absolutePath, bounds)
            val options = BitmapFactory.Options()
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight)
            var bitmap = BitmapFactory.decodeFile(src.absolutePath, options)
                ?: throw IllegalArgumentException("not a picture: $src")
            val degree = when (ExifInterface(src.absolutePath)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
            if (degree != 0) {
                val matrix = Matrix().apply { postRotate(degree.toFloat()) }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
            val dir = File(context.cacheDir, "luban_disk_cache").apply { mkdirs() }
            val out = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
            bitmap.recycle()
            return out
        }

        // Luban's rule: keep phone-sized pictures near 1280 px on the long side.
        private fun sampleSize(width: Int, height: Int): Int {
            val w = if (width % 2 == 1) width + 1 else width
            val h = if (height % 2 == 1) height + 1 else height
            val longSide = max(w, h)
            val shortSide = min(w, h)
            if (longSide <= 0) return 1
            val scale = shortSide.toFloat() / longSide
            return if (scale <= 1 && scale > 0.5625) {
                when {
                    longSide < 1664 -> 1
                    longSide < 4990 -> 2
                    longSide in 4991..10239 -> 4
                    else -> max(1, longSide / 1280)
                }
            } else if (scale <= 0.5625 && scale > 0.5) {
                max(1, longSide / 1280)
            } else {
                ceil(longSide / (1280.0 / scale)).toInt().coerceAtLeast(1)
            }
        }
    }
}
