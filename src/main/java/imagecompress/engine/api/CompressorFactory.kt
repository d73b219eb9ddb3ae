package imagecompress.engine.api

import android.content.Context
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

object CompressorFactory {
    fun create(context: Context) = Compressor(context)

    /**
     * One picture through Luban. Quality 100 keeps the picture as it is (Luban then hands the
     * source back); below that, pictures over 100 KB are recompressed.
     */
    class Compressor(private val context: Context) {
        private var path = ""
        private var quality = 60
        private var listener: ImageFileListener? = null

        fun setSourcePath(path: String) { this.path = path }

        fun setQuality(quality: Int) { this.quality = quality }

        fun setListener(listener: ImageFileListener) { this.listener = listener }

        fun launch() {
            Luban.with(context)
                .load(path)
                .ignoreBy(if (quality >= 100) Int.MAX_VALUE else 100)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() { listener?.onStart() }

                    override fun onSuccess(file: File) { listener?.onImageFile(file) }

                    override fun onError(e: Throwable) { listener?.onLoadError(e) }
                })
                .launch()
        }
    }
}
