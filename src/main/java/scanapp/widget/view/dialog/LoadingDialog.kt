/*
 * Shows a progress dialog built in code that the user cannot cancel, and lets the caller update
 * its text while the work runs; show and dismiss check isAdded, so repeated or early calls do
 * nothing.
 */
package scanapp.widget.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * A modal "working" dialog with a spinner; updateProgress shows "done/total" under it. type names
 * the kind of work (0: page work).
 */
class LoadingDialog(private val activity: FragmentActivity, val type: Int = 0) : DialogFragment() {

    private var progressText: TextView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside taps cannot close the dialog; only dismiss does.
        isCancelable = false
        val pad = (24 * activity.resources.displayMetrics.density).toInt()
        val text = TextView(activity).apply { text = "处理中..." }
        // Kept so that updateProgress can change this text later.
        progressText = text
        return Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(pad, pad, pad, pad)
                addView(ProgressBar(activity))
                addView(text)
            })
        }
    }

    fun show(manager: FragmentManager) {
        if (!isAdded) showNow(manager, "loading")
    }

    override fun dismiss() {
        if (isAdded) super.dismiss()
    }

    /**
     * Does nothing before the dialog is created; after that, a call with 3 and 10 shows "3/10" in
     * place of the working text.
     */
    fun updateProgress(progress: Int, total: Int) {
        progressText?.text = "$progress/$total"
    }
}
