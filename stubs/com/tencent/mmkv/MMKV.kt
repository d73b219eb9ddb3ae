// Stand-in for MMKV (com.tencent:mmkv): its native library cannot load on the JVM. Only the members
// the app calls, kept in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val sp: SharedPreferences) {

    fun getInt(key: String, defaultValue: Int): Int = sp.getInt(key, defaultValue)

    fun putInt(key: String, value: Int): MMKV = apply { sp.edit().putInt(key, value).apply() }

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV(context!!.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
