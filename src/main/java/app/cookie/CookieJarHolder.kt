/*
 * Gives the app one shared cookie jar that caches cookies in memory and saves them to shared
 * preferences, so they outlast restarts.
 */
package app.cookie

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.core.base.app.App

object CookieJarHolder {
    /**
     * Created when the object is first accessed, so App.instance must already be set by then.
     */
    val persistor = SharedPrefsCookiePersistor(App.instance.getContext())

    val cookieJar = PersistentCookieJar(
        SetCookieCache(),
        persistor
    )
}
