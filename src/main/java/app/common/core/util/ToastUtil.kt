/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package app.common.core.util

import android.widget.Toast
import com.core.base.app.App

/** Short toasts. */
object ToastUtil {
    fun show(message: String) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show()
    }
}
