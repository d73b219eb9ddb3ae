/*
 * Sends feedback from SettingActivity to a MockWebServer. The server's URL is written to the
 * "base_url" preference before the activity is built, so the request goes there. The test checks
 * that a POST to /api/feedback carries the trimmed text as "content", that the success toast
 * appears, and that the input is cleared.
 */
package com.scanner.app.ui.setting

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.tj.scan.cuteclaw.R
import common.core.util.tools.SpHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @Test
    fun feedbackReachesTheServer() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"code":200,"data":"ok"}"""))
            SpHelper.put("base_url", server.url("/").toString())
            val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            val input = activity.findViewById<EditText>(R.id.et_feedback)
            // The spaces around the text must be gone from the request body's content field.
            input.setText("  导出的PDF是空白的  ")
            activity.findViewById<View>(R.id.tv_submit).performClick()

            // The screen's scope runs on the main looper and the call on Dispatchers.IO: wait for the answer's toast.
            repeat(100) {
                if (ShadowToast.getTextOfLatestToast() == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            }
            // takeRequest waits at most one second and returns null if nothing arrived, which then
            // fails at !!.
            val request = server.takeRequest(1, TimeUnit.SECONDS)!!
            assertEquals("POST /api/feedback", "${request.method} ${request.path}")
            assertEquals("导出的PDF是空白的", JSONObject(request.body.readUtf8()).getString("content"))
            assertEquals("反馈已提交", ShadowToast.getTextOfLatestToast())
            assertEquals("", input.text.toString())
        }
    }
}
