/*
 * Sets window flags so the layout runs under the status bar, then moves topBar down by the bar's
 * height.
 */
package scanapp.utils.common.helper

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/** Draws the screen under a transparent status bar and moves topBar down by the bar's height. */
object PhotoStatusBar {
    fun setStatusBar(activity: Activity, topBar: View) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Looks up the framework's status bar height; when the lookup fails the id is 0 and no
        // padding is added.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        // Adds to the existing top padding, so 8 px plus a 72 px bar gives 80 px.
        topBar.setPadding(topBar.paddingLeft, topBar.paddingTop + height, topBar.paddingRight, topBar.paddingBottom)
    }
}
