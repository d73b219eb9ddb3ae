/*
 * Drives a first launch of SplashActivity on a 360x640dp screen with native graphics. The consent
 * dialog opened by setup is accepted, and the test checks that PrivacyManager records the
 * agreement. The main looper's clock is then advanced to show that the home screen opens at 3000
 * ms and not before. Each stage renders a window's decor view to a PNG, so the splash must be
 * captured before the clock moves.
 */
package com.meltenix.app.splash

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.scanner.app.ui.MainActivity
import com.tj.scan.cuteclaw.R
import common.privacy.data.local.prefs.PrivacyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** A first-run start, as the README's start command runs it: each screen reached is saved under target/screenshots. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartAppTest {

    /**
     * Draws the view into an ARGB_8888 bitmap of its own size and writes it as name.png at quality
     * 100 in target/screenshots, relative to the working directory.
     */
    private fun screenshot(view: View, name: String) {
        // A dialog's decor view may not be laid out yet, and createBitmap throws on a zero width.
        // Such a view is therefore measured to the full display width and at most the display
        // height, then laid out at the origin.
        if (view.width == 0) {
            val metrics = view.resources.displayMetrics
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File("target/screenshots").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun firstRunAgreeOpensHomeAfterThreeSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        screenshot(dialog.window!!.decorView, "1-consent")

        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(PrivacyManager.isAgreed())
        screenshot(splash.window.decorView, "2-splash")
        // At 2900 ms the splash delay has not run out, so nothing may have started yet. The next
        // 100 ms reach 3000 ms, when MainActivity must start and the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // The started intent is reused to build MainActivity, and the looper is idled so posted
        // work draws before the home screenshot.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        screenshot(main.window.decorView, "3-home")
    }
}
