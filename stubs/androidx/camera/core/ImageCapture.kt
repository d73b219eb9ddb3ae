// Stands in for androidx.camera:camera-core (CameraX): only the members this app calls. Nothing here has
// a camera, so androidx.camera.view.LifecycleCameraController in stubs/ plays the device.
package androidx.camera.core

import android.net.Uri
import java.io.File

class ImageCapture private constructor() {

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    companion object {
        const val FLASH_MODE_OFF = 2
        const val ERROR_FILE_IO = 1
        const val ERROR_CAMERA_CLOSED = 3
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) :
    Exception(message, cause)

class ImageAnalysis private constructor() {
    interface Analyzer {
        fun analyze(image: ImageProxy)
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val imageInfo: ImageInfo
}
