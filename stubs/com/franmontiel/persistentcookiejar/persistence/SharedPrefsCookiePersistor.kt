// Stands in for PersistentCookieJar's SharedPrefsCookiePersistor: keeps persistent cookies in the
// "CookiePersistence" SharedPreferences, one entry per cookie in its Set-Cookie form.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

class SharedPrefsCookiePersistor(context: Context) {

    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        Cookie.parse(key.substringBefore('|').toHttpUrl(), value as String)
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.putString(key(cookie), cookie.toString())
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.remove(key(cookie))
        editor.apply()
    }

    private fun key(cookie: Cookie) =
        (if (cookie.secure) "https://" else "http://") + cookie.domain + cookie.path + "|" + cookie.name
}
