package com.zenrefen.orkajs.wkaks

import com.base.net.api.result.NetResult
import u3093u3093ubca0u5187u3093u3093u3090ubca0.u5187u5187u3090ubca0u3090.u3090ubca0u3090u3090u5187u3093u3090u3093ubca0u3093
import u5187u5187u3093u3090u5187u3090ubca0u5187.u5187u5187u3090ubca0u3090u3090.ubca0ubca0ubca0u3090ubca0ubca0ubca0u5187
import u5187u5187u3093u3090u5187u3090ubca0u5187.u5187u5187u3090ubca0u3090u3090.베베冇ゐ冇

class BusinessLicenseTask(val viewModel: CardRecognitionViewModel, val accessToken: String, val body: HashMap<String,Any>) {

    suspend fun run(){
        // runs the request on the background dispatcher and waits for its result
        val result = 베베冇ゐ冇(ubca0ubca0ubca0u3090ubca0ubca0ubca0u5187.ゐゐゐん베冇冇()){
            businessLicenseCall(this@BusinessLicenseTask)
        }
        // Only a Success result updates the live data; any other result is dropped and observers
        // are not notified.
        if( result is NetResult.Success){
            (viewModel.businessLicenseLiveData as u3090ubca0u3090u3090u5187u3093u3090u3093ubca0u3093<Any?>).ん베ん冇ゐ(result.data)
        }
    }
}
