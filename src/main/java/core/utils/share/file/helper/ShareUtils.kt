/*
 * Wraps one or more files as FileProvider content URIs in a send intent, grants read access to
 * them and opens the system chooser.
 */
package core.utils.share.file.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/** Shares files through the system chooser (content URIs from the app's FileProvider). */
object ShareUtils {

    fun shareFile(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uriOf(context, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    fun shareFiles(context: Context, files: List<File>) {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files.map { uriOf(context, it) }))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    /**
     * The authority must match the provider declared in the manifest, or getUriForFile throws
     * IllegalArgumentException.
     */
    private fun uriOf(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
}
