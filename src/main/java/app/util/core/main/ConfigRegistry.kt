package app.util.core.main

import android.view.View

/** The one click binding (also named core.ui.util.util.ConfigRegistry and FunctionRegistry by callers). */
object ConfigRegistry {

    fun interface OnClick {
        fun run()
    }

    val instance: ConfigRegistry get() = this

    fun bindClick(view: View, onClick: OnClick) {
        view.setOnClickListener { onClick.run() }
    }
}
