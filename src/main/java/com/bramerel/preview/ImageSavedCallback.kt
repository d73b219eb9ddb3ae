/*
 * Handles CameraX's save result for one capture into file, reporting a failure or posting a
 * PickerResultRunnable with the activity and file to the UI thread.
 */
package com.bramerel.preview

import android.util.Log
import app.common.core.util.ToastUtil
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.bramerel.preview.ui.camera.PhotoPickerActivity as CameraActivity
import com.bramerel.preview.ui.camera.PhotoPickerActivity.PickerResultRunnable
import java.io.File

/**
 * file should match the capture's output target, since success reports this file and ignores
 * outputFileResults.
 */
class ImageSavedCallback(
    private val activity: CameraActivity,
    val file: File
) : ImageCapture.OnImageSavedCallback {
    /**
     * A failure is logged and told to the user on the UI thread; the shutter stays usable.
     */
    override fun onError(exception: ImageCaptureException) {
        Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
        exception.printStackTrace()
        activity.runOnUiThread { ToastUtil.show("拍照失败") }
    }
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // CameraX runs this on the executor given to takePicture, so the result is posted to the
        // UI thread.
        activity.runOnUiThread(PickerResultRunnable(activity, file))
    }
}
