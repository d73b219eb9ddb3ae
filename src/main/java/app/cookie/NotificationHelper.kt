/*
 * Stores the system notification manager for shared use and, on Android 8.0 (API 26) and later,
 * registers a low-importance channel with id "zy" named after the app. init must run before any
 * code reads notificationManager, which is null until then.
 */
package app.cookie

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.umeng.umzid.R

object NotificationHelper {

    @JvmField
    var notificationManager: NotificationManager? = null

    /**
     * 初始化通知
     */
    @JvmStatic
    fun init(application: Application) {
        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so older versions build without a channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "zy",
                application.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager!!.createNotificationChannel(notificationChannel)
            NotificationCompat.Builder(
                application,
                "zy"
            )
        } else {
            NotificationCompat.Builder(
                application
            )
        }
    }
}
