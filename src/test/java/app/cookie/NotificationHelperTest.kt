/*
 * Checks that starting the app under Robolectric leaves a notification channel with id "zy"
 * registered, named after the app_name string and set to low importance.
 */
package app.cookie

import android.app.NotificationManager
import com.core.base.app.App
import com.tj.scan.cuteclaw.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {

    @Test
    fun appStartCreatesChannelZy() {
        val app = RuntimeEnvironment.getApplication() as App
        // getNotificationChannel gives null when no channel has that id, so a missing channel
        // fails at channel.name rather than at an assertion.
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("zy")
        assertEquals(app.getString(R.string.app_name), channel.name)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
    }
}
