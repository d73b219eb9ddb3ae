package app.core.util.action

import android.app.Activity

/** Runs a screen action on the activity's UI thread. */
object ActionRunner {
    fun execute(activity: Activity, action: () -> Unit) {
        activity.runOnUiThread(action)
    }
}
