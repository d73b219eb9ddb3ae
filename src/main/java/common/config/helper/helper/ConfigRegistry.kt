package common.config.helper.helper

import android.view.View

/** The camera screen's click wiring: a Listener's onAction runs when its view is clicked. */
object ConfigRegistry {

    interface Listener {
        fun onAction()
    }

    fun bindClick(view: View, listener: Listener) = view.setOnClickListener { listener.onAction() }
}
