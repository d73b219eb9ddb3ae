/*
 * Writes and reads typed values in one private preferences file, reopened through the app context
 * on each access.
 */
package common.core.util.tools

import android.content.Context
import com.core.base.app.App

/** The app's key-value settings (SharedPreferences "sp"). */
object SpHelper {

    private val sp get() = App.getContext().getSharedPreferences("sp", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            // Null removes the key; a type not listed, such as a Double 1.5, is stored as the
            // string "1.5".
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * Returns the stored value as it is, whatever its type, or default when the key is absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = (sp.all[key] ?: default) as T

    fun getString(key: String): String? = sp.getString(key, null)

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)
}
