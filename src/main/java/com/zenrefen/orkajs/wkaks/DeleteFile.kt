package com.zenrefen.orkajs.wkaks

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import data.entity.local.model.FileEntry
import kotlinx.coroutines.launch

class DeleteFile internal constructor(
    private val outer: CardRecognitionViewModel,
    private val photoDaoBean: FileEntry,
    private val keyEvent: String
) {
    fun run() {
        outer.deleteResult = MutableLiveData()
        outer.viewModelScope.launch {
            outer.api.deletePhoto(photoDaoBean)
            // Set only after deletePhoto returns, so observers get keyEvent once the delete call
            // has finished.
            outer.keyEventResult.value = keyEvent
        }
    }
}
