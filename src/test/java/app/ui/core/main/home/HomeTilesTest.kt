/*
 * Taps each tile on MainActivity's home screen and checks which activity it starts and the int
 * extra that tells that screen what to do. Most tiles start their screen directly; tv_gszh first
 * asks for storage permissions and only starts ConvertActivity once they are held.
 */
package app.ui.core.main.home

import android.content.Intent
import android.os.Looper
import android.view.View
import app.cookie.core.util.storagePermissions
import com.bramerel.preview.ui.camera.PhotoPickerActivity
import com.meltenix.azkxk.dkkdz.osjajs.display.FunctionalDisplayActivity
import com.scanner.app.ui.MainActivity
import com.scanner.app.ui.convert.ConvertActivity
import com.scanner.app.ui.setting.SettingActivity
import com.tj.scan.cuteclaw.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTilesTest {

    @Test
    fun tilesStartTheirScreensWithTheirCodes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun tap(id: Int): Intent {
            main.findViewById<View>(id).performClick()
            // Idling the main looper lets a click handler that posts its work start the activity
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(main).nextStartedActivity
        }
        fun screen(i: Intent) = i.component!!.className
        // These tiles all open PhotoPickerActivity and differ only in the contentType extra.
        for ((id, code) in listOf(R.id.ll_home_ptsz to 3, R.id.iv_dbsb to 8, R.id.tv_sjfx to 4, R.id.tv_tjsy to 9)) {
            val i = tap(id)
            assertEquals(listOf(PhotoPickerActivity::class.java.name, code), listOf(screen(i), i.getIntExtra("contentType", 0)))
        }
        // These open FunctionalDisplayActivity and carry their code in from_statu instead.
        for ((id, code) in listOf(R.id.cl_txlshf to 11, R.id.cl_tpcfbl to 23)) {
            val i = tap(id)
            assertEquals(listOf(FunctionalDisplayActivity::class.java.name, code), listOf(screen(i), i.getIntExtra("from_statu", 0)))
        }
        assertEquals(SettingActivity::class.java.name, screen(tap(R.id.iv_setting)))

        // asks storage permission first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(R.id.tv_gszh).action)
        // With storage permissions granted, the same tile goes straight to ConvertActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storagePermissions)
        assertEquals(ConvertActivity::class.java.name, screen(tap(R.id.tv_gszh)))
    }
}
