/*
 * Builds a small dialog in code with a bold centred title, a message and two text buttons, and
 * sizes it to most of the screen width. 取消 only dismisses the dialog; 确定 dismisses it and then
 * calls the handler set through setOnConfirm, if there is one. Callers can change the texts later
 * through setTitle and setMessage.
 */
package scanapp.widget.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import scan.confirm.core.impl.ConfigRegistry

/**
 * The document screen's confirm dialog (exit, retake, reset, hint): a title, a message, 取消 and
 * 确定. 确定 closes it and then runs the confirm handler.
 */
open class HintDialog(context: Context, title: String, message: String) : Dialog(context) {

    /**
     * Adds no members: any OnConfirmListener is a ConfirmHandler and can be passed to
     * setOnConfirm.
     */
    interface OnConfirmListener : ConfigRegistry.ConfirmHandler

    private val titleView = TextView(context).apply {
        textSize = 18f
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER
    }
    private val messageView = TextView(context).apply { textSize = 15f }
    private var listener: ConfigRegistry.ConfirmHandler? = null

    init {
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val pad = (20 * context.resources.displayMetrics.density).toInt()
        val cancel = TextView(context).apply {
            text = "取消"
            setPadding(pad, pad / 2, pad, 0)
            setOnClickListener { dismiss() }
        }
        val sure = TextView(context).apply {
            text = "确定"
            setPadding(pad, pad / 2, 0, 0)
            setOnClickListener {
                dismiss()
                listener?.onConfirm()
            }
        }
        val buttons = LinearLayout(context).apply {
            gravity = Gravity.END
            addView(cancel)
            addView(sure)
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(titleView)
            addView(messageView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = pad / 2 })
            addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        // This runs after titleView and messageView are set, which holds because their
        // initializers sit above this init block.
        setTitle(title)
        setMessage(message)
    }

    /**
     * Writes to titleView in place of the removed window title, so setTitle still works on this
     * dialog.
     */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setMessage(message: String) {
        messageView.text = message
    }

    fun setOnConfirm(listener: ConfigRegistry.ConfirmHandler) {
        this.listener = listener
    }

    override fun onStart() {
        super.onStart()
        // The width is 80 percent of the screen width, so 1080 px gives 864 px.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
