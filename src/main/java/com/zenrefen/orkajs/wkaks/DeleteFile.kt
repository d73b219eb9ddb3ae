/*
 * Deletes one stored file entry inside the view model's coroutine scope, then publishes the given
 * key through a newly created save-result LiveData.
 */
package com.zenrefen.orkajs.wkaks

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.db.entity.FileEntry
import kotlinx.coroutines.launch

class DeleteFile internal constructor(
    private val outer: CardRecognitionViewModel,
    private val photoDaoBean: FileEntry,
    private val keyEvent: String
) {
    fun run() {
        outer.saveResult = MutableLiveData()
        outer.viewModelScope.launch {
            outer.photoDao.delete(photoDaoBean)
            // Runs only after the delete call returns, so observers never see the key for an entry
            // that still exists.
            outer.saveResult.value = keyEvent
        }
    }
}
