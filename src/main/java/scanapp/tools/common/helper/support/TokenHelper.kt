package scanapp.tools.common.helper.support

import android.content.Context
import common.core.util.tools.SpHelper
import common.network.api.client.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Gets a recognition access token from the server for the stored account keys ("baidu_ak", "baidu_sk"). */
object TokenHelper {

    interface TokenCallback {
        fun onToken(token: String?)
    }

    /**
     * Asks the server for a token in [scope] (null: a background scope of its own) and hands it to
     * [callback] on the main thread; a failed request hands over null.
     */
    fun getToken(context: Context, scope: CoroutineScope?, callback: TokenCallback) {
        (scope ?: CoroutineScope(Dispatchers.IO)).launch {
            val token = try {
                ApiClient(1).getApiService().getToken(
                    "client_credentials", SpHelper.getString("baidu_ak"), SpHelper.getString("baidu_sk")
                ).access_token
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) { callback.onToken(token) }
        }
    }
}
