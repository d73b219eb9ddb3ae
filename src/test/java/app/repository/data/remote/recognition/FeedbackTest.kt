/*
 * Sends feedback through the feedback call on PhotoBrowseFragment against a MockWebServer. A reply
 * with code 200 becomes NetResult.Success holding the data field; a reply with code 400 becomes
 * NetResult.Error whose exception message ends with the server's message.
 */
package app.repository.data.remote.recognition

import com.recognize.api.bean.FeedbackBean
import com.recognize.api.bean.result.NetResult
import common.core.util.tools.SpHelper
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Test
    fun code200IsSuccessAnotherCodeIsErrorWithTheServerMessage() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"code":200,"data":"received","message":"ok"}"""))
            server.enqueue(MockResponse().setBody("""{"code":400,"data":"","message":"反馈内容为空"}"""))
            // Pointing base_url at the mock server routes the calls made below to it.
            SpHelper.put("base_url", server.url("/").toString())
            val repository = PhotoBrowseFragment()

            assertEquals(NetResult.Success("received"), runBlocking { repository.feedback(FeedbackBean("hello")) })
            val request = server.takeRequest()
            assertEquals("/api/feedback", request.path)
            // The FeedbackBean goes out as JSON with its text under content.
            assertTrue(request.body.readUtf8().contains("\"content\":\"hello\""))

            val error = runBlocking { repository.feedback(FeedbackBean("")) }
            assertTrue((error as NetResult.Error).exception.message!!.endsWith("反馈内容为空"))
        }
    }
}
