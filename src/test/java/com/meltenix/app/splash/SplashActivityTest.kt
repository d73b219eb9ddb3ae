/*
 * Covers the splash screen: the privacy dialog and its cancel and link actions, back-key handling,
 * and copying key properties into preferences. It also covers fetching the agreement list and the
 * channel that skips the fetch. start() launches the activity, and its dialog is read through
 * ShadowDialog. back() sends a key down and up. waitFor idles the main looper between checks.
 * list() builds a protocol list reply with a chosen code and a tag in each URL, so a test can tell
 * which reply's URLs were stored.
 */
package com.meltenix.app.splash

import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.ui.main.home.WebActivity
import com.scanner.app.ui.MainActivity
import com.tj.scan.cuteclaw.R
import common.core.util.tools.SpHelper
import common.privacy.data.local.prefs.PrivacyManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * A getter, so each use takes the shadow of the main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun start() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun back(dispatch: (KeyEvent) -> Boolean) {
        dispatch(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatch(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** Idles the main looper and sleeps until [check] holds, for at most [tries] × 50 ms. */
    private fun waitFor(tries: Int = 100, check: () -> Boolean): Boolean {
        // The condition is checked before each idle, so an already true condition returns at once.
        repeat(tries) { if (check()) return true; looper.idle(); Thread.sleep(50) }
        return check()
    }

    /**
     * The null entry and type 3 are dropped; types 1, 2, 7 and 8 fill the keys in agreementKeys
     * order.
     */
    private fun list(code: Int, tag: String) = """{"code":$code,"data":[
        {"protocolType":"1","protocolUrl":"http://127.0.0.1/$tag-1"},{"protocolType":"2","protocolUrl":"http://127.0.0.1/$tag-2"},
        null,{"protocolType":"3","protocolUrl":"http://127.0.0.1/$tag-3"},
        {"protocolType":"7","protocolUrl":"http://127.0.0.1/$tag-7"},{"protocolType":"8","protocolUrl":"http://127.0.0.1/$tag-8"}]}"""

    private val agreementKeys = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    @Test
    fun cancelFinishesAndBackOnTheDialogIsConsumed() {
        val splash = start()
        val dialog = ShadowDialog.getLatestDialog()
        looper.idle()
        back(dialog::dispatchKeyEvent)
        // Back on the dialog is consumed: the dialog stays up and nothing is agreed.
        assertTrue(dialog.isShowing)
        assertFalse(PrivacyManager.isAgreed())

        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(PrivacyManager.isAgreed())
        // 4 s of looper time pass after cancel, and still no activity is started.
        looper.idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun laterStartSkipsDialogStoresAccountKeysAndConsumesBack() {
        val keys = mapOf("baidu.ak" to "baidu_ak", "baidu.sk" to "baidu_sk", "callshow.appkey" to "callshow_appkey",
            "zijie.ak" to "huoshan_ak", "zijie.sk" to "huoshan_sk", "jishu.appkey" to "appkey")
        // Properties named ny.key.<name> are copied at start into the mapped preference keys;
        // finally clears them so later tests do not see them.
        keys.keys.forEach { System.setProperty("ny.key.$it", "v-$it") }
        try {
            PrivacyManager.setAgreed(true)
            val splash = start()
            assertNull(ShadowDialog.getLatestDialog())
            keys.forEach { (property, pref) -> assertEquals("v-$property", SpHelper.getString(pref)) }

            back(splash::dispatchKeyEvent)
            // Back is consumed, and after 3 s of looper time MainActivity starts without any
            // dialog.
            assertFalse(splash.isFinishing)
            looper.idleFor(Duration.ofSeconds(3))
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        } finally {
            keys.keys.forEach { System.clearProperty("ny.key.$it") }
        }
    }

    @Test
    fun agreementListIsStoredFromCode200Only() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(list(500, "a")))
            server.enqueue(MockResponse().setBody(list(200, "b")))
            SpHelper.put("base_url", server.url("/").toString())

            start()
            assertEquals("/api/protocol/list", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
            // Each start makes one request. The 500 reply stores nothing within about 1 s, and the
            // 200 reply fills all four keys.
            assertFalse(waitFor(20) { agreementKeys.any { SpHelper.getString(it) != null } })

            start()
            assertTrue(waitFor { SpHelper.getString("detailed_list_agreement") != null })
            assertEquals(listOf("b-1", "b-2", "b-7", "b-8").map { "http://127.0.0.1/$it" },
                agreementKeys.map { SpHelper.getString(it) })
        }
    }

    @Test
    fun baiduChannelStoresFixedUrlsWithoutRequest() {
        val app = RuntimeEnvironment.getApplication()
        // The UMENG_CHANNEL meta-data is set to baidu before start, so fixed URLs are stored and
        // no request reaches the server.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "baidu")
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(list(200, "b")))
            SpHelper.put("base_url", server.url("/").toString())

            start()
            val page = "https://h5.acmetech.example/protocol-config/mzsm/"
            assertEquals(listOf("732e7a50bb4e471eb30753a04d8f87d6", "f62cc7ce0cec42e291fba18a061481ae",
                "422d7ea39afe448898c771c2d5652ef5", "30e43258fc7541edb9b37721a28d9364").map { "$page$it.html" },
                agreementKeys.map { SpHelper.getString(it) })
            assertNull(server.takeRequest(1, TimeUnit.SECONDS))
        }
    }

    @Test
    fun linkTapMarksTheClickAndOpensTheStoredPage() {
        // Nothing listens on port 1, so the list request fails and the two stored URLs are kept.
        SpHelper.put("base_url", "http://127.0.0.1:1/") // no server: the stored URLs below stay
        SpHelper.put("privacy_agreement", "http://127.0.0.1/privacy.html")
        SpHelper.put("user_agreement", "http://127.0.0.1/user.html")
        val splash = start()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement)
        val spanned = text.text as Spanned
        // Sorted by start offset, so links[0] is the first link in the text.
        val links = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        assertEquals(2, links.size)
        assertTrue(text.movementMethod is LinkMovementMethod)
        links[0].onClick(text)
        // Any link click sets agreementDialogIsClick and opens WebActivity with that link's stored
        // URL and title.
        assertTrue(SpHelper.getBoolean("agreementDialogIsClick"))
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.tv_web_title).text.toString())
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        links[1].onClick(text)
        assertEquals("http://127.0.0.1/user.html", shadowOf(splash).nextStartedActivity.getStringExtra(WebActivity.EXTRA_URL))
    }
}
