package app.config.common.core

/** The library's menu actions (app.config.feature.main names the same class). */
object ConfigRegistry {

    /** One menu action, run by the listener that hands it on. */
    fun interface Action {
        fun onAction()
    }
}
