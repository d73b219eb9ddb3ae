package app.dialog.main.main

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Asks the user to confirm [content]; confirm runs the task. */
class ConfirmDialog(context: Context, content: String, task: Task) {

    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setMessage(content)
        .setPositiveButton("确定") { _, _ -> task.execute() }
        .setNegativeButton("取消", null)
        .create()

    fun show() = dialog.show()

    fun interface Task {
        fun execute()
    }
}
