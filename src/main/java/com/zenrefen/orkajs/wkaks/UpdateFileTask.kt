package com.zenrefen.orkajs.wkaks

class UpdateFileTask(private val coroutine: UpdateFileCoroutine) {

    suspend fun run(){
        // Observers get keyEvent only after the save returns; a save that throws posts nothing.
        coroutine.viewModel.photoBrowser.saveFileEntry(coroutine.photoDaoBean)
        coroutine.viewModel.fileUpdateLiveData.ん베ん冇ゐ(coroutine.keyEvent)
    }

}
