package app.common.main.main

import android.app.Activity

/** Runs the documents list's file work on the UI thread while the screen is alive. */
object FolderItem {
    fun loadFiles(activity: Activity, block: () -> Unit) {
        if (!activity.isFinishing) activity.runOnUiThread(block)
    }
}
