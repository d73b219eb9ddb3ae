/*
 * Runs BusinessLicenseRequest on the IO dispatcher, suspends until it returns, then posts the
 * result's data to the view model's live data.
 */
package com.zenrefen.orkajs.wkaks

import com.recognize.api.bean.result.NetResult
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BusinessLicenseTask(val viewModel: CardRecognitionViewModel, val accessToken: String, val body: Map<String, Any>) {

    suspend fun run(){
        // runs the request on the background dispatcher and waits for its result
        val result = withContext(Dispatchers.IO){
            BusinessLicenseRequest(this@BusinessLicenseTask).run()
        }
        // Only a success is posted; any other result is dropped, so the live data keeps its
        // previous value.
        if( result is NetResult.Success<*>){
            (viewModel.businessLicenseLiveData as MutableLiveData<Any?>).postValue(result.data)
        }
    }
}
