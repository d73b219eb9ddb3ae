/*
 * Looks up one photo record by id on the view model's coroutine scope and publishes it through a
 * newly created queryLiveData.
 */
package com.zenrefen.orkajs.wkaks

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class QueryFileBlock(
    private val viewModel: CardRecognitionViewModel,
    private val id: Int
) {
    fun start() {
        // A fresh instance per call means observers must subscribe after start, since the old
        // LiveData never receives this result.
        viewModel.queryLiveData = MutableLiveData()
        //查询
        viewModel.viewModelScope.launch {
            viewModel.queryLiveData.value = viewModel.photoDao.query(id)
        }
    }


}
