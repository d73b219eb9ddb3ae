/*
 * Resets the insert and save LiveData holders, then starts the file insert as a separate coroutine
 * in the view model's scope.
 */
package com.zenrefen.orkajs.wkaks

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.db.entity.FileEntry
import kotlinx.coroutines.launch

/** 重置两个 LiveData，然后在 viewModelScope 中启动文件记录的插入 */
internal class InsertFileTask(
    private val viewModel: CardRecognitionViewModel,
    private val keyEvent: String,
    private val photoDaoBean: FileEntry,
) {
    suspend fun run() {
        viewModel.insertLiveData = MutableLiveData()
        viewModel.saveResult = MutableLiveData()
        // run returns without waiting for the insert to finish.
        viewModel.viewModelScope.launch {
            InsertFileBlock(viewModel, keyEvent, photoDaoBean).run()
        }
    }
}
