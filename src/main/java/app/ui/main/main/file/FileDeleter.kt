package app.ui.main.main.file

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

/** Deletes document files and tells the media store they are gone. */
object FileDeleter {
    fun deleteFiles(context: Context, files: List<File>) {
        val deleted = files.filter { it.delete() }.map { it.absolutePath }
        if (deleted.isNotEmpty()) MediaScannerConnection.scanFile(context, deleted.toTypedArray(), null, null)
    }
}
