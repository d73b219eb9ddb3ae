package scanapp.widget.view.dialog

import android.content.Context
import android.os.Environment
import app.view.dialog.input.InputDialog
import java.io.File
import java.io.IOException

/**
 * Asks for a file name (the time by default) and writes content there as a .txt file in the app's
 * documents folder; the listener gets its path, or "" when nothing was written.
 */
class ExportDialog(private val context: Context, private val time: Long, private val content: String?) {

    interface OnExportListener {
        fun onExport(path: String)
    }

    private val input = InputDialog(context, "导出文本", "文件名")
    private var listener: OnExportListener? = null

    fun setOnExportListener(listener: OnExportListener) {
        this.listener = listener
    }

    fun show() {
        input.setOnConfirmListener { name -> listener?.onExport(export(name)) }
        input.setTexts("导出文本", "文件名", time.toString())
        input.show()
    }

    private fun export(name: String): String {
        val text = content ?: return ""
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir
        return try {
            dir.mkdirs()
            val file = File(dir, name.ifBlank { time.toString() } + ".txt")
            file.writeText(text)
            file.absolutePath
        } catch (e: IOException) {
            ""
        }
    }
}
