package app.dialog.feature.main

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.tj.scan.cuteclaw.R

/** The six sort orders; a tap hands the option's view id on and closes the dialog. */
class SortDialog(activity: FragmentActivity? = null) : DialogFragment() {

    private var listener: ((Int) -> Unit)? = null

    fun setOnSortSelectListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_sort, container, false)
        for (id in OPTIONS) {
            view.findViewById<TextView>(id).setOnClickListener {
                listener?.invoke(id)
                dismiss()
            }
        }
        return view
    }

    /** Marks the option of sort type [index] (0/1 name, 2/3 size, 4/5 time). */
    fun setCurrentSort(index: Int) {
        val view = view ?: return
        OPTIONS.forEachIndexed { i, id ->
            view.findViewById<TextView>(id).setTextColor(if (i == index) Color.parseColor("#1E88E5") else Color.parseColor("#333333"))
        }
    }

    companion object {
        /** Option view ids in sort type order. */
        val OPTIONS = intArrayOf(
            R.id.tv_sort_initial_letter_asc, R.id.tv_sort_initial_letter_des,
            R.id.tv_sort_file_size_asc, R.id.tv_sort_file_size_des,
            R.id.tv_sort_time_new, R.id.tv_sort_time_old
        )
    }
}
