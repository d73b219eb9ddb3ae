/*
 * Launches QueryFileListStep as its own coroutine in the view model's scope.
 */
package com.zenrefen.orkajs.wkaks

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** 在 viewModelScope 中启动文件列表查询 */
internal class QueryFileListTask(
    private val viewModel: CardRecognitionViewModel,
) {
    suspend fun run() {
        // run returns at once; the query result reaches fileList later.
        viewModel.viewModelScope.launch {
            QueryFileListStep(viewModel).run()
        }
    }
}
