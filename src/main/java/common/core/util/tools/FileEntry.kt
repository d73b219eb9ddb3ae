/*
 * Writes debug-level messages to Logcat under the given tag.
 */
package common.core.util.tools

import android.util.Log

/** Debug log lines. */
object FileEntry {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
