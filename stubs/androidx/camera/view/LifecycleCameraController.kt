// Stands in for androidx.camera:camera-view's LifecycleCameraController and PreviewView (CameraX 1.5).
// Nothing here has a camera and no fake camera is served, so this device is open while its lifecycle
// owner is started; a capture writes a plain picture (a grey 640x480 JPEG) to the output file and
// reports it saved on the caller's executor, and hands the analyzer one frame per capture.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

class LifecycleCameraController(context: Context) {

    var imageCaptureFlashMode: Int = ImageCapture.FLASH_MODE_OFF

    private var owner: LifecycleOwner? = null
    private var analyzerExecutor: Executor? = null
    private var analyzer: ImageAnalysis.Analyzer? = null

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        owner = lifecycleOwner
    }

    fun setImageAnalysisAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        analyzerExecutor = executor
        this.analyzer = analyzer
    }

    fun takePicture(
        outputFileOptions: ImageCapture.OutputFileOptions,
        executor: Executor,
        imageSavedCallback: ImageCapture.OnImageSavedCallback
    ) {
        if (owner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) != true) {
            executor.execute {
                imageSavedCallback.onError(
                    ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED, "Camera is closed.", null)
                )
            }
            return
        }
        val file = outputFileOptions.file
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.GRAY)
        try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: IOException) {
            executor.execute {
                imageSavedCallback.onError(
                    ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Failed to write ${file.path}", e)
                )
            }
            return
        } finally {
            bitmap.recycle()
        }
        executor.execute { imageSavedCallback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file))) }
        val analyzer = analyzer ?: return
        analyzerExecutor?.execute {
            analyzer.analyze(object : ImageProxy {
                override val imageInfo = object : ImageInfo {
                    override val rotationDegrees = 0
                }

                override fun close() {}
            })
        }
    }
}

/** The preview surface: without a camera it shows only its background. */
class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var controller: LifecycleCameraController? = null
}
