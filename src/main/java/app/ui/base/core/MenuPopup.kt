package app.ui.base.core

import android.content.Context
import android.view.Menu
import android.view.View
import android.widget.PopupMenu

/** A drop-down menu under anchor; each item carries the value handed to the listener. */
class MenuPopup(context: Context, anchor: View) {

    interface OnItemClickListener {
        fun onActionSelected(value: Int)
    }

    private val popup = PopupMenu(context, anchor)

    fun addItem(value: Int, title: String) = apply {
        popup.menu.add(Menu.NONE, value, Menu.NONE, title)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        popup.setOnMenuItemClickListener {
            listener.onActionSelected(it.itemId)
            true
        }
    }

    fun show() = popup.show()
}
