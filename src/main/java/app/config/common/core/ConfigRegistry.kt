package app.config.common.core

/** The screens' action interfaces (app.config.feature.main names the same class). */
object ConfigRegistry {

    /** One menu action, run by the listener that hands it on. */
    fun interface Action {
        fun onAction()
    }

    /** The document screen's watermark action. */
    interface PhotoActionListener {
        fun onAddWatermark()
    }
}
