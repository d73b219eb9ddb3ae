/*
 * Builds the AlertDialog around one EditText once, so setTexts can reuse it with another title,
 * hint and prefilled text. The listener is read only when confirm is pressed, so it may be set
 * after the dialog is created.
 */
package app.view.dialog.input

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/** A dialog with one text field; confirm hands the text (empty included) to the listener. */
class InputDialog(context: Context, title: String, hint: String) {

    private val editText = EditText(context).apply { this.hint = hint }
    private var listener: OnConfirmListener? = null
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setView(editText)
        .setPositiveButton("确定") { _, _ -> listener?.onConfirm(editText.text.toString()) }
        .setNegativeButton("取消", null)
        .create()

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    fun setTexts(title: String, hint: String, text: String) {
        dialog.setTitle(title)
        editText.hint = hint
        // The prefilled text is what confirm hands on if the user leaves the field unchanged.
        editText.setText(text)
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    fun interface OnConfirmListener {
        fun onConfirm(content: String)
    }
}
