package base.ocr.core.core.recognize

import android.content.Context
import android.util.Base64
import common.network.api.client.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import scanapp.tools.common.helper.support.TokenHelper
import java.io.File

/** Text recognition of page pictures through the server; answers are the server's JSON text. */
object PhotoBrowseFragment {

    interface OnFindValidPageListener {
        /** The server's answer for one page, or null when the call failed. */
        fun onResult(result: String?)
    }

    /** The access token got by [FileEntry.checkPhotos]. */
    internal var token: String? = null

    /** The request asked last: each waits for it, so the answers come in the order they were asked. */
    private var last: Job? = null

    /** Document analysis: text blocks under results[].words.word. */
    fun recognizeImage(context: Context, path: String, listener: OnFindValidPageListener) =
        recognize(path, listener) { t, body -> ApiClient(1).getApiService().docAnalysis(t, body) }

    /** General recognition: lines under words_result[].words. */
    fun recognizeWords(context: Context, path: String, listener: OnFindValidPageListener) =
        recognize(path, listener) { t, body -> ApiClient(1).getApiService().generalBasic(t, body) }

    private fun recognize(
        path: String,
        listener: OnFindValidPageListener,
        call: suspend (String, Map<String, Any>) -> ResponseBody
    ) {
        val previous = last
        last = CoroutineScope(Dispatchers.IO).launch {
            previous?.join()
            val answer = try {
                val image = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
                call(token ?: "", mapOf("image" to image)).string()
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) { listener.onResult(answer) }
        }
    }
}

/** The check made before recognising pages: an access token must be at hand. */
object FileEntry {

    interface CheckCallback {
        fun onCheck(check: Boolean?)
    }

    /** Gets a token and reports whether there is one; [PhotoBrowseFragment] then uses it. */
    fun checkPhotos(context: Context, callback: CheckCallback) {
        TokenHelper.getToken(context, null, object : TokenHelper.TokenCallback {
            override fun onToken(token: String?) {
                PhotoBrowseFragment.token = token
                callback.onCheck(!token.isNullOrEmpty())
            }
        })
    }
}
