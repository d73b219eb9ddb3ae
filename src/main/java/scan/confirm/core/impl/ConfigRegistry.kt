/*
 * Holds two single-method callbacks: one for confirming and one for adding a watermark.
 */
package scan.confirm.core.impl

object ConfigRegistry {
    interface ConfirmHandler {
        fun onConfirm()
    }

    interface PhotoActionListener {
        fun onAddWatermark()
    }
}
