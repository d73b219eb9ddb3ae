/*
 * Checks that the image editor, opened with from_statu 11 and a picked file path, first fetches an
 * OAuth token and then posts the file to the stretch_restore endpoint, and finally shows the
 * picture the server sends back. A MockWebServer answers the two requests in order. Its URL and
 * the ak/sk pair go into SpHelper before the activity starts. The test polls the main looper until
 * the progress bar is gone, then reads the image view and the recorded requests.
 */
package com.app.core.modules.ui.display

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ImageView
import com.tj.scan.cuteclaw.R
import common.core.util.tools.SpHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEditActivityTest {

    @Test
    fun stretchRestoreShowsTheRestoredPicture() {
        val app = RuntimeEnvironment.getApplication()
        // The picked file holds three bytes, not an image, so the editor must send the raw file
        // content without decoding it.
        val picked = File(app.filesDir, "picked.jpg").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        // A 5x3 PNG stands for the restored result, and its size is what the later assertion
        // checks.
        val restored = ByteArrayOutputStream().also { Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) }
        // use shuts the server down even when an assertion fails.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"access_token\":\"tok1\"}"))
            server.enqueue(MockResponse().setBody("{\"image\":\"" + Base64.encodeToString(restored.toByteArray(), Base64.NO_WRAP) + "\"}"))
            mapOf("base_url" to server.url("/").toString(), "baidu_ak" to "ak1", "baidu_sk" to "sk1").forEach(SpHelper::put)

            val a = Robolectric.buildActivity(ImageEditActivity::class.java, Intent()
                .putExtra("from_statu", 11).putExtra("imageUri", picked.path)).setup().get()
            val progress = a.findViewById<View>(R.id.pb_image_edit)
            // This runs at most 200 rounds of 25 ms, about 5 s, and does not fail on timeout, so a
            // slow run shows up below as a wrong size or a cast failure.
            for (i in 0 until 200) {
                if (progress.visibility == View.GONE) break
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25)
            }
            val shown = (a.findViewById<ImageView>(R.id.iv_image_edit).drawable as BitmapDrawable).bitmap
            assertEquals(listOf(5, 3), listOf(shown.width, shown.height))

            // takeRequest gives requests in arrival order, so the token call must come first and
            // its tok1 must appear on the restore call.
            assertEquals("/oauth/2.0/token?grant_type=client_credentials&client_id=ak1&client_secret=sk1", server.takeRequest().path)
            val restore = server.takeRequest()
            assertEquals("/rest/2.0/image-process/v1/stretch_restore?access_token=tok1", restore.path)
            // The bytes 7, 8, 9 encode to BwgJ, which has no +, / or =, so form escaping is not
            // exercised here.
            assertEquals("image=" + Base64.encodeToString(picked.readBytes(), Base64.NO_WRAP), restore.body.readUtf8())
        }
    }
}
