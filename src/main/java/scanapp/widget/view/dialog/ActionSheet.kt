/*
 * Builds the sheet in code when the dialog is created: one padded text row per result in a scroll
 * area, with a right-aligned row of three buttons below it. Tapping a row reports its text and
 * index. 取消 reports and then closes the sheet, while 编辑 and 复制 only report and leave it open.
 */
package scanapp.widget.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.api.bean.response.WordsResultBean

/**
 * A bottom sheet listing the recognised texts (read from results each time it opens), with 取消,
 * 编辑 and 复制; tapping a text reports it as checked.
 */
class ActionSheet(
    private val activity: FragmentActivity,
    private val results: List<WordsResultBean>
) : DialogFragment() {

    interface OnActionSelected {
        fun itemChecked(cliped: String?, index: Int)
        fun onClickCancel()
        fun onClickCopy()
        fun onClickEdits()
    }

    private var listener: OnActionSelected? = null

    fun setOnActionSelected(listener: OnActionSelected) {
        this.listener = listener
    }

    fun show(manager: FragmentManager) {
        // showNow adds the fragment at once, so the isAdded check stops a second show while the
        // sheet is open.
        if (!isAdded) showNow(manager, "actions")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 16 dp in pixels; at density 2 that gives 32 px at the sides and 16 px above and below
        // each text.
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        results.forEachIndexed { index, result ->
            list.addView(TextView(activity).apply {
                text = result.words
                setPadding(pad, pad / 2, pad, pad / 2)
                // A null words value shows an empty row and is passed on as null.
                setOnClickListener { listener?.itemChecked(result.words, index) }
            })
        }
        val buttons = LinearLayout(activity).apply { gravity = Gravity.END }
        for ((label, action) in listOf<Pair<String, () -> Unit>>(
            "取消" to { listener?.onClickCancel(); dismiss() },
            "编辑" to { listener?.onClickEdits() },
            "复制" to { listener?.onClickCopy() }
        )) {
            buttons.addView(TextView(activity).apply {
                text = label
                setPadding(pad, pad, pad, pad)
                setOnClickListener { action() }
            })
        }
        return Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                // Height 0 with weight 1 lets the list take the space left after the buttons and
                // scroll when it is longer.
                addView(ScrollView(activity).apply { addView(list) },
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
                addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
            window?.setGravity(Gravity.BOTTOM)
            // The sheet is half the screen height whatever the number of rows, so a 1920 px screen
            // gives 960 px.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, activity.resources.displayMetrics.heightPixels / 2)
        }
    }
}
