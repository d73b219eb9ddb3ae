/*
 * Loads all stored file entries from photoDao and sets them as the current value of the view
 * model's fileList.
 */
package com.zenrefen.orkajs.wkaks

/** 查询文件列表，写入 ViewModel 的 LiveData */
internal class QueryFileListStep(
    private val viewModel: CardRecognitionViewModel,
) {
    suspend fun run() {
        val loadFileList = viewModel.fileList
        val businessLicenseResponseData = viewModel.photoDao.queryAll()
        loadFileList.value = businessLicenseResponseData
    }
}
