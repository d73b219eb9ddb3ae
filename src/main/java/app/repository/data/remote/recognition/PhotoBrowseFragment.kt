/*
 * Wraps recognition and feedback requests made through the service from ApiClient(1) in NetResult
 * values. Each public method builds a fresh service and runs its request. Most requests go through
 * call, which turns a non-cancellation exception into Error. ocr also parses the raw response body
 * with Gson. Feedback instead checks the response code in requestFeedback. The class holds no
 * state between calls.
 */
package app.repository.data.remote.recognition

import com.base.net.bean.BaseResponse
import com.api.bean.response.BusinessLicenseResponse
import com.api.bean.response.CarIdentyResponse
import com.api.bean.response.CarQualityResponse
import com.api.bean.response.LocationIdentyResponse
import com.recognize.api.bean.StretchRestoreResponse
import com.recognize.api.bean.FeedbackBean
import com.api.bean.response.RedWineResponse
import com.recognize.api.bean.result.NetResult
import com.google.gson.Gson
import com.usdj.okajs.dfjks.OcrResponse
import kotlinx.coroutines.CancellationException

import java.io.IOException
import java.util.HashMap

import app.coroutine.data.remote.withContext
import common.network.api.client.ApiClient

class PhotoBrowseFragment {
    /**
     * Returns Success with the answer, or Error when the call fails. The same holds for the other
     * recognition calls below.
     */
    suspend fun stretchRestore(json: String,heard: Map<String, Any>): NetResult<StretchRestoreResponse> {
        // A new ApiClient(1) is built on every call, and none is kept in this class.
        val api = ApiClient(1).getApiService()
        return call { api.stretchRestore(json,heard) }
    }

    suspend fun feedback(request: FeedbackBean): NetResult<String> {
        // Goes through the imported withContext helper and requestFeedback rather than call, so
        // success depends on the response code.
        return withContext { requestFeedback(request) }
    }

    suspend fun locationIdenty(data :String,h: Map<String, Any>) :NetResult<LocationIdentyResponse>{
        return call { ApiClient(1).getApiService().locationIdenty(data,h) }
    }
    suspend fun businessLicense(data :String,h : Map<String, Any>) :NetResult<BusinessLicenseResponse>{
        return call { ApiClient(1).getApiService().businessLicense(data,h) }
    }
    suspend fun redWine(data :String,h : Map<String, Any>):NetResult<RedWineResponse>{
        return call { ApiClient(1).getApiService().redWine(data,h) }
    }
    suspend fun carQuality(data :String,h : Map<String, Any>):NetResult<CarQualityResponse>{
        return call { ApiClient(1).getApiService().carQuality(data,h) }
    }
    suspend fun carIdenty(data: String, h: Map<String, Any>): NetResult<CarIdentyResponse> {
        return call { ApiClient(1).getApiService().carIdenty(data, h) }
    }
    suspend fun ocr(data: String, h: Map<String, Any>): NetResult<OcrResponse> {
        // Reading the body as a string or parsing it can throw, and any such exception is caught
        // by call and returned as Error.
        return call { Gson().fromJson(ApiClient(1).getApiService().generalBasic(data, h).string(), OcrResponse::class.java) }
    }

    private suspend fun <T> call(request: suspend () -> T): NetResult<T> = try {
        NetResult.Success(request())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        NetResult.Error(e)
    }
    suspend fun requestFeedback(request: FeedbackBean): NetResult<String> {
        val response: BaseResponse = ApiClient(1).getApiService().feedback(request)
        // Only code 200 counts as success. With any other code, the message is appended with no
        // separator, so a message of "busy" gives "Failed to get feedbackbusy".
        if (response.code == 200) {
            return NetResult.Success(response.data)
        }
        return NetResult.Error(IOException("Failed to get feedback" + response.message))
    }
}
