package com.bramerel.preview

import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.bramerel.preview.ui.camera.PhotoPickerActivity as CameraActivity
import com.bramerel.preview.ui.camera.PhotoPickerActivity.PickerResultRunnable
import java.io.File

class ImageSavedCallback(
    private val activity: CameraActivity,
    val file: File
) : ImageCapture.OnImageSavedCallback {
    /**
     * A failure is only logged; nothing is posted back to the activity.
     */
    override fun onError(exception: ImageCaptureException) {
        Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
        exception.printStackTrace()
    }
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // CameraX runs this on the capture executor, not necessarily the main thread, so the
        // result is posted to the UI thread.
        activity.runOnUiThread(PickerResultRunnable(activity, file))
    }
}
