package server

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Base64
import common.core.util.tools.SpHelper
import common.network.api.client.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.ServerSocket

/** The stand-in server started in-process: its OCR answers the words tesseract reads from the picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecognitionServerTest {

    @Test
    fun ocrAnswersTheWordsOfAPictureWithText() {
        val port = ServerSocket(0).use { it.localPort }
        RecognitionServer.main(arrayOf(port.toString()))
        SpHelper.put("base_url", "http://127.0.0.1:$port/")
        val picture = Bitmap.createBitmap(480, 120, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.WHITE)
            drawText("HELLO", 30f, 90f, Paint().apply { textSize = 72f; isAntiAlias = true })
        }
        val png = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val api = ApiClient(1).getApiService()
        val answer = runBlocking {
            val token = api.getToken("client_credentials", "ak", "sk").access_token!!
            api.generalBasic(token, mapOf("image" to Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))).string()
        }
        assertTrue(answer, answer.contains("\"words\":\"HELLO\""))
    }
}
