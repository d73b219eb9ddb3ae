package app.common.core.util

import android.util.TypedValue
import com.core.base.app.App

object UnitUtil {
    /** dp to pixels on this device. */
    fun toPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getContext().resources.displayMetrics)
}
