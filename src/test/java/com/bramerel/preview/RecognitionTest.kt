/*
 * Runs the document screen's recognition and OCR against a MockWebServer whose dispatcher picks
 * each reply from the request path, the form body and the token. Each page is a temp file holding
 * a short text, so the Base64 of that text in the body tells which page a request is for. The
 * fields token and empty change the answers per test. setUp starts the server and stores its URL
 * as base_url, and tearDown shuts it down. until idles the main looper between checks and throws
 * after 500 tries of 20 ms.
 */
package com.bramerel.preview

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bramerel.data.entity.Photo
import com.tj.scan.cuteclaw.R
import common.core.util.tools.SpHelper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import scanapp.widget.view.dialog.PhotoDialog
import java.io.File

/** 立即识别/立即核验 and the OCR of all pages on the document screen, against a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class RecognitionTest {

    private val server = MockWebServer()
    /**
     * null makes the token endpoint answer {} with no access_token, so no recognition request
     * should follow.
     */
    private var token: String? = "tok"
    /**
     * When true, only the endpoints checked after it in the dispatcher answer {}.
     */
    private var empty = false

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                val body = request.body.readUtf8()
                // Branch order matters. Requests lacking an image field or the tok token get {}.
                // Page markers then override the endpoint. doc_analysis and general_basic come
                // before the empty check, so empty never affects them.
                val json = when {
                    path.endsWith("/token") -> if (token == null) "{}" else """{"access_token":"$token"}"""
                    !body.contains("image=") || !request.requestUrl.toString().contains("access_token=tok") -> "{}"
                    body.contains("YmFk") -> "oops" // the page whose file holds "bad"
                    body.contains("c2xvdw") -> { Thread.sleep(600); """{"results":[{"words":{"word":"S"}}]}""" } // "slow"
                    path.endsWith("/doc_analysis") -> """{"results":[{"words":{"word":"A"}},{"words":{"word":"B"}}]}"""
                    path.endsWith("/general_basic") -> """{"words_result":[{"words":"A"},{"words":"B"}]}"""
                    empty -> "{}"
                    path.endsWith("/redwine") -> """{"result":{"wineNameCn":"拉菲","countryCn":"法国","classifyByColor":"红","description":"d"}}"""
                    path.endsWith("/business_license") -> """{"words_result":{"名称":{"words":"ACME"}}}"""
                    path.endsWith("/landmark") -> """{"result":{"landmark":"长城"}}"""
                    path.endsWith("/car") -> """{"result":[{"name":"奥迪","score":0.9,"year":"2020"}],"color_result":"红"}"""
                    else -> "{}"
                }
                return MockResponse().setBody(json)
            }
        }
        server.start()
        SpHelper.put("base_url", server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    private fun open(type: Int, vararg pages: String): DocumentScanActivity {
        // The files hold plain text, not image data; only their Base64 in the request body matters
        // to the dispatcher.
        val files = pages.map { text -> File.createTempFile("page", ".png").apply { writeText(text) }.path }
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentScanActivity::class.java)
            .putExtra("photos", Photo(files.toMutableList(), "t", "doc", "", 0, 0L))
            .putExtra("contentType", type)
        return Robolectric.buildActivity(DocumentScanActivity::class.java, intent).setup().get()
    }

    private fun until(cond: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Clicks the one view under [root] that shows [text]. */
    private fun tapText(root: View, text: String) =
        ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single().performClick()

    @Test
    fun eachRecognitionOpensTheResultScreenWithTheServersAnswer() {
        // Keys are contentType values and values are text the result view must contain; types 3
        // and 5 expect the same licence text.
        val shown = mapOf(2 to "酒名：拉菲", 3 to "名称：ACME", 5 to "名称：ACME", 7 to "奥迪 2020 0.9", 8 to "长城")
        for ((type, text) in shown) {
            val doc = open(type, "page")
            doc.findViewById<View>(R.id.tv_immediate_verification).performClick()
            var next: Intent? = null
            // Reading nextStartedActivity consumes it, so the first non-null intent is kept in
            // next.
            until { shadowOf(doc).nextStartedActivity?.also { next = it } != null }
            assertEquals(ResultActivity::class.java.name, next!!.component!!.className)
            val result = Robolectric.buildActivity(ResultActivity::class.java, next).setup().get()
            assertTrue(result.findViewById<TextView>(R.id.tv_result_text).text.contains(text))
            // 保存 returns 778 and 返回 779; either reply finishes the document screen.
            val button = if (type == 8) R.id.btn_result_back else R.id.btn_result_save
            result.findViewById<View>(button).performClick()
            assertEquals(if (type == 8) 779 else 778, shadowOf(result).resultCode)
            // The document screen finishes only once this result is delivered to it.
            shadowOf(doc).receiveResult(next, shadowOf(result).resultCode, null)
            assertTrue(doc.isFinishing)
        }
    }

    @Test
    fun emptyAnswerTellsNoResult() {
        empty = true
        val wine = open(2, "page")
        wine.findViewById<View>(R.id.tv_immediate_verification).performClick()
        // With empty answers, type 2 only shows a toast and opens nothing, while type 5 shows a
        // PhotoDialog whose 确定 button finishes the screen.
        until { ShadowToast.getTextOfLatestToast() == "无识别结果" }
        assertNull(shadowOf(wine).nextStartedActivity)

        val licence = open(5, "page")
        licence.findViewById<View>(R.id.tv_immediate_verification).performClick()
        until { (ShadowDialog.getLatestDialog() as? PhotoDialog)?.isShowing == true }
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        assertTrue(licence.isFinishing)
    }

    @Test
    fun noTokenSendsNothing() {
        token = null
        val doc = open(2, "page")
        doc.findViewById<View>(R.id.tv_immediate_verification).performClick()
        until { server.requestCount == 1 }
        // After the lone token request, 25 more rounds of about 20 ms give any late recognition
        // call time to arrive before the count is checked.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(1, server.requestCount)
        assertNull(shadowOf(doc).nextStartedActivity)
        // The loading dialog does not stay up waiting for a reply that never comes; OCR likewise.
        assertTrue(doc.loadingDialog!!.dialog?.isShowing != true)
        val ocr = open(3, "page")
        ocr.findViewById<View>(R.id.complte_next).performClick()
        until { server.requestCount == 2 && ocr.loadingDialog!!.dialog?.isShowing != true }
        // The OCR flow stays at step 3, the step it started from, because the token request
        // failed.
        assertEquals(3, ocr.step)
    }

    @Test
    fun ocrOfAllPagesFillsOneEntryPerPageAndMovesOn() {
        // Step 4: document analysis, words joined with " \n"; an unparsable answer adds an empty entry.
        // The first page answers last, yet each page keeps its own text, and 复制 on page 1 copies it.
        val analysis = open(4, "slow", "bad")
        analysis.findViewById<View>(R.id.complte_next).performClick()
        until { analysis.supportFragmentManager.findFragmentByTag("actions") != null }
        // The slow first page answers S, joined with " \n"; the bad page gets oops and an empty
        // entry. Entries follow page order, not arrival order.
        assertEquals(listOf("S \n", ""), analysis.wordsResults.map { it.words })
        assertEquals(4, analysis.step)
        tapText((analysis.supportFragmentManager.findFragmentByTag("actions") as DialogFragment).dialog!!.window!!.decorView, "复制")
        val clipboard = analysis.getSystemService(ClipboardManager::class.java)
        assertEquals("S \n", clipboard.primaryClip!!.getItemAt(0).text)

        // Step 3: general recognition, words joined plain, then step 2.
        val words = open(3, "page", "page")
        words.findViewById<View>(R.id.complte_next).performClick()
        until { words.step == 2 }
        // General recognition joins A and B with nothing between them, once per page.
        assertEquals(listOf("AB", "AB"), words.wordsResults.map { it.words })
        assertTrue(words.supportFragmentManager.findFragmentByTag("actions") != null)
    }
}
