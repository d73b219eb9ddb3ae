/*
 * Updates the photo record through photoDao, then posts keyEvent to saveResult only after that
 * update has returned.
 */
package com.zenrefen.orkajs.wkaks

class UpdateFileTask(private val coroutine: UpdateFileCoroutine) {

    suspend fun run(){
        coroutine.viewModel.photoDao.update(coroutine.photoDaoBean)
        coroutine.viewModel.saveResult.postValue(coroutine.keyEvent)
    }

}
