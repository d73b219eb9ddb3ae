package app.data.common.util.file

import android.content.Context
import android.os.Environment
import java.io.File

/** Page images live in the app's own pictures folder, which needs no storage permission. */
object ImageFileUtils {
    fun createImageFile(context: Context, name: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        return File(dir, name)
    }
}
