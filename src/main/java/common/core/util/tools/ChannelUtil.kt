/*
 * Reads the channel name from the app's own manifest meta-data.
 */
package common.core.util.tools

import android.content.Context
import android.content.pm.PackageManager

/** The distribution channel: the manifest's UMENG_CHANNEL meta-data. */
object ChannelUtil {
    /**
     * Returns null when the meta-data block or the key is missing; a value of any type is turned
     * into a string.
     */
    fun getChannel(context: Context): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("UMENG_CHANNEL")?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
