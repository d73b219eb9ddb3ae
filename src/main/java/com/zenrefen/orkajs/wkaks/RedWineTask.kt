package com.zenrefen.orkajs.wkaks

import com.recognize.api.bean.result.NetResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fields stay public because RedWineResultTask reads viewModel, accessToken and body from this
 * task.
 */
class RedWineTask(val viewModel: CardRecognitionViewModel, val accessToken: String, val body: Map<String, Any>) {

    suspend fun run(){
        // runs the request on the background dispatcher and waits for its result
        val result = withContext(Dispatchers.IO){
            RedWineResultTask(this@RedWineTask).run()
        }
        // Only a Success result reaches redWineLiveData; other results leave it unchanged.
        if( result is NetResult.Success){
            viewModel.redWineLiveData.postValue(result.data)
        }
    }
}
