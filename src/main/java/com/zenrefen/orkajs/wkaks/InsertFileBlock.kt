package com.zenrefen.orkajs.wkaks

import app.data.db.entity.FileEntry as PhotoDaoBean

//插入
class InsertFileBlock(
    private val viewModel: CardRecognitionViewModel,
    private val keyEvent: String,
    private val photoDaoBean: PhotoDaoBean){
     suspend fun run(){
        // These three keys publish the insert result; any other key publishes itself through
        // saveResult after inserting.
        if (keyEvent == "save_id_insert" /*证件照*/|| keyEvent == "complate_insert_flod"/*折叠照*/|| keyEvent == "save_tensile_insert"/*拉伸照*/){
            viewModel.insertLiveData.value = viewModel.photoDao.insert(photoDaoBean)
        } else {
            viewModel.photoDao.insert(photoDaoBean)
            viewModel.saveResult.value = keyEvent
        }
    }
}
