/*
 * Routes a view's clicks to a callback's onClick, replacing any earlier click listener.
 */
package scanapp.utils.common.helper

import android.view.View

object ClickUtil {
    interface OnClickCallback {
        fun onClick()
    }

    fun setClick(view: View, callback: OnClickCallback) {
        view.setOnClickListener { callback.onClick() }
    }
}
