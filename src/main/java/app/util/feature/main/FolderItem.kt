package app.util.feature.main

import android.app.Activity
import android.view.View
import java.text.CollationKey
import java.text.Collator
import java.util.Locale

/** Helpers of the documents list: run while the screen is alive, name collation, fade out. */
object FolderItem {

    private val collator: Collator = Collator.getInstance(Locale.CHINA)

    /** Runs [block] only while [activity] is neither finishing nor destroyed. */
    fun withActivity(activity: Activity, block: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) block()
    }

    /** The collation key of [name], so names sort as the Chinese locale orders them. */
    fun collationKey(name: String?): CollationKey = collator.getCollationKey(name ?: "")

    /** Fades [view] out and leaves it invisible (alpha restored for the next show). */
    fun fadeOut(view: View) {
        view.animate().alpha(0f).setDuration(200).withEndAction {
            view.visibility = View.INVISIBLE
            view.alpha = 1f
        }.start()
    }
}
