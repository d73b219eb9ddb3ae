package com.zenrefen.orkajs.wkaks

import com.usdj.okajs.dfjks.kdjds.ApiResult
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

class CardRecognitionViewModel : ViewModel() {

    private val repository = RepositoryAccept()

    /**
     * Exposed read-only; the functions below cast these back to post, so they must stay
     * MutableLiveData.
     */
    val locationLiveData: LiveData<Any?> = MutableLiveData<Any?>()
    val carQualityLiveData: LiveData<Any?> = MutableLiveData<Any?>()

    // The request runs on the IO dispatcher; the result is published afterwards.
    suspend fun locationIdenty(token: String, body: HashMap<String,Any>)= viewModelScope.launch {
        val result = withContext(Dispatchers.IO) {
            repository.fetchLocation(token,body)
        }
        // Only success publishes; other results leave the last value in place, so observers see no
        // change.
        if (result is ApiResult.Success){
            (locationLiveData as MutableLiveData).postValue(result.data)
        }
    }

    /**
     * The returned Job is cancelled when the ViewModel is cleared.
     */
    suspend fun carQuality(token: String,body: HashMap<String,Any>)= viewModelScope.launch {
        val result = withContext(Dispatchers.IO) {
            repository.fetchCarQuality(token,body)
        }
        if (result is ApiResult.Success){
            (carQualityLiveData as MutableLiveData).postValue(result.data)
        }
    }
}
