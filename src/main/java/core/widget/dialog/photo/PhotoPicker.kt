/*
 * Shows a bottom sheet of document actions and reports the chosen one through a ResultCallback as
 * an action code plus text. The first three rows dismiss the sheet and report at once with empty
 * content. Rename closes the sheet and opens an input dialog that reports only on confirm. Cancel
 * closes the sheet without reporting.
 */
package core.widget.dialog.photo

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.view.dialog.input.InputDialog
import com.tj.scan.cuteclaw.R

/**
 * The document's action sheet: save as PDF (0), save images (1), share (2), rename (3, with the
 * new name as content, asked for in an [InputDialog] filled with [name]).
 */
class PhotoPicker(activity: FragmentActivity? = null, private val name: String? = null) : DialogFragment() {

    private var callback: ResultCallback? = null

    fun show(manager: FragmentManager) = show(manager, "PhotoPicker")

    fun setCallback(callback: ResultCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_photo_picker, container, false)
        // The array order sets the codes: indexes 0, 1 and 2 are passed as the action, so
        // reordering the array renumbers them.
        val actions = intArrayOf(R.id.tv_picker_pdf, R.id.tv_picker_images, R.id.tv_picker_share)
        actions.forEachIndexed { action, id ->
            view.findViewById<View>(id).setOnClickListener {
                dismiss()
                callback?.onResult(action, "")
            }
        }
        view.findViewById<View>(R.id.tv_picker_rename).setOnClickListener {
            dismiss()
            val dialog = InputDialog(requireActivity(), "重命名", "请输入文件名")
            dialog.setOnConfirmListener { content -> callback?.onResult(3, content) }
            dialog.show()
            // Fills the title, the hint and the current name (empty when there is none) into the
            // dialog once it is shown.
            dialog.setTexts("重命名", "请输入文件名", name ?: "")
        }
        view.findViewById<View>(R.id.tv_picker_cancel).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // This is set in onStart, once the dialog window exists, so the sheet is pinned to the
            // bottom edge at full width.
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    interface ResultCallback {
        fun onResult(action: Int, content: String)
    }
}
