/*
 * Sends a stretch-restore request with a token and a parameter map, then publishes the successful
 * payload to the view model's stretch result; the caller must invoke it from a coroutine.
 */
package com.zenrefen.orkajs.wkaks

import com.recognize.api.bean.result.NetResult
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StretchRestore internal constructor(
    private val outer: CardRecognitionViewModel,
    private val accessToken: String,
    private val body: HashMap<String, Any>
) {
    suspend fun run() {
        // The network call runs on the IO dispatcher, and control returns to the caller's context
        // before the LiveData value is assigned.
        val restoreFromApi = withContext(Dispatchers.IO) {
            outer.api.stretchRestore(accessToken, body)
        }

        // Only a successful result is published; anything else is ignored
        if (restoreFromApi is NetResult.Success) {
            outer.stretchResult.value = restoreFromApi.data
        }
    }
}
