package com.zenrefen.orkajs.wkaks

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.data.local.bean.FileEntry

class UpdateFileCoroutine(
    private val viewModel: CardRecognitionViewModel,
    private val photoDaoBean: FileEntry,
    private val keyEvent: String
) {

    /** 更新本地文件的状态  */
    fun update() {
        // Each call swaps in a new LiveData, so observers of the previous instance stop receiving
        // updates.
        viewModel.updateStatus = MutableLiveData()
        // Tied to the view model's scope, so clearing it cancels the work.
        viewModel.viewModelScope.launch {
            AppRepository.recognizeCard()

        }
    }
}
