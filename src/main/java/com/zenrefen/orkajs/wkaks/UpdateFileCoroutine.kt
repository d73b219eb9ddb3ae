/*
 * Swaps in a new saveResult on the view model, then runs an UpdateFileTask built from this holder
 * inside that view model's coroutine scope.
 */
package com.zenrefen.orkajs.wkaks

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.data.db.entity.FileEntry

class UpdateFileCoroutine(
    val viewModel: CardRecognitionViewModel,
    val photoDaoBean: FileEntry,
    val keyEvent: String
) {

    /** 更新本地文件的状态  */
    fun update() {
        // Each call makes a new instance, so observers of the earlier saveResult receive nothing
        // from this update.
        viewModel.saveResult = MutableLiveData()
        viewModel.viewModelScope.launch {
            UpdateFileTask(this@UpdateFileCoroutine).run()

        }
    }
}
