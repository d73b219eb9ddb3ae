package app.core.common.util

import android.app.Activity
import android.graphics.Bitmap
import app.cookie.core.util.getExifRotation
import app.cookie.core.util.loadInterAd
import app.cookie.core.util.rotateBitmapAndRecycle
import java.io.File
import app.cookie.core.util.rotateBitmap as rotateKeeping
import app.cookie.core.util.saveBitmap as saveBitmapFile

/** The page-editing helpers of the document screen, on the app's shared bitmap helpers. */
object FolderItem {

    /** Runs block through the screen's interstitial hook, which runs it straight away. */
    fun execute(activity: Activity, block: () -> Unit) = activity.loadInterAd(block)

    fun readExifRotation(path: String?): Int = getExifRotation(path)

    /** Turns the pixels by degree; the source bitmap stays for the caller. */
    fun applyExifRotation(bitmap: Bitmap?, degree: Int): Bitmap? = rotateKeeping(bitmap, degree)

    /** Turns the pixels by degree and recycles the source bitmap. */
    fun rotateBitmap(degree: Int, bitmap: Bitmap): Bitmap = rotateBitmapAndRecycle(degree, bitmap)

    fun saveBitmap(bitmap: Bitmap, file: File): Boolean = saveBitmapFile(bitmap, file)
}
