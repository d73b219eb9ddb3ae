package app.repository.data.remote.recognition

import com.base.net.bean.BaseResponse
import com.recognize.api.bean.BusinessLicenseResponse
import com.recognize.api.bean.CarQualityResponse
import com.recognize.api.bean.LocationIdentyResponse
import com.recognize.api.bean.StretchRestoreResponse
import com.recognize.api.bean.FeedbackBean
import com.recognize.api.bean.RedWineResponse
import com.recognize.api.bean.result.NetResult

import java.io.IOException
import java.util.HashMap

import app.coroutine.data.remote.withContext
import app.network.data.remote.ApiFactory

class PhotoBrowseFragment {
    /**
     * Always returns Success. A failed call throws out of this method and never becomes
     * NetResult.Error. The same holds for the other recognition calls below.
     */
    suspend fun stretchRestore(json: String,heard:HashMap<String,String>): NetResult<StretchRestoreResponse> {
        // A new ApiFactory(1) is built on every call, and none is kept in this class.
        val api = ApiFactory(1).getApi()
        return NetResult.Success(api.stretchRestore(json,heard))
    }

    /**
     * Unlike the other calls here, this one runs inside withContext.
     */
    suspend fun feedback(request: FeedbackBean): NetResult<String> {
        return withContext { requestFeedback(request) }
    }

    suspend fun locationIdenty(data :String,h:HashMap<String,String>) :NetResult<LocationIdentyResponse>{
        return NetResult.Success(ApiFactory(1).getApi().locationIdenty(data,h))
    }
    suspend fun businessLicense(data :String,h : HashMap<String,String>) :NetResult<BusinessLicenseResponse>{
        return NetResult.Success(ApiFactory(1).getApi().businessLicense(data,h))
    }
    suspend fun redWine(data :String,h : HashMap<String,String>):NetResult<RedWineResponse>{
        return NetResult.Success(ApiFactory(1).getApi().redWine(data,h))
    }
    suspend fun carQuality(data :String,h : HashMap<String,String>):NetResult<CarQualityResponse>{
        return NetResult.Success(ApiFactory(1).getApi().carQuality(data,h))
    }
    /**
     * Only a response code of exactly 200 counts as success. Any other code becomes Error, with
     * the server message appended to the text.
     */
    suspend fun requestFeedback(request: FeedbackBean): NetResult<String> {
        val response: BaseResponse = ApiFactory(1).getApi().feedback(request)
        if (response.code == 200) {
            return NetResult.Success(response.data)
        }
        return NetResult.Error(IOException("Failed to get feedback" + response.message))
    }
}
