/*
 * Runs the app's recognition requests and document-record operations and publishes each outcome
 * through LiveData fields that screens observe. Location and car-quality requests move to the IO
 * dispatcher and post only successful results, while OCR and car identification store successful
 * data inside a launchUI block. Red wine, business licence, stretch restore and every record
 * insert, update, delete and list operation are handed to task objects that receive this view
 * model. Function and card-type lists are built in memory and assigned directly. For the requests
 * handled here, a non-success result leaves the matching field's previous value as it was.
 */
package com.zenrefen.orkajs.wkaks

import com.recognize.api.bean.result.NetResult as ApiResult
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.annotation.SuppressLint
import com.zenrefen.orkajs.wkaks.psodaks.BaseViewModel
import com.api.bean.response.BusinessLicenseResponse
import com.api.bean.response.CarIdentyResponse
import com.api.bean.response.CarQualityResponse
import com.usdj.okajs.dfjks.CardItem
import com.api.bean.response.LocationIdentyResponse
import com.usdj.okajs.dfjks.OcrResponse
import com.api.bean.response.RedWineResponse
import com.api.bean.response.SealIdentyResponse
import com.recognize.api.bean.StretchRestoreResponse
import app.data.db.dao.FileEntryDao
import app.data.db.entity.FileEntry
import com.core.base.app.App

/**
 * The recognition screens' and the document library's view model: one LiveData per recognition
 * service (each call replaces that field's value, so observers see only the newest response) and
 * the document records' insert, query, update and delete with their key events.
 */
class CardRecognitionViewModel : BaseViewModel() {

    /**
     * Shared by every recognition call below; its results are ApiResult values checked for
     * Success.
     */
    val api = RepositoryAccept()
    /**
     * Built with the application context and queried directly by loadPhotos.
     */
    val photoDao = FileEntryDao(App.getContext())

    /**
     * Declared as LiveData but created as MutableLiveData, which the casts in identifyLocation and
     * carQuality depend on; any other concrete type would make those casts throw
     * ClassCastException.
     */
    val locationLiveData: LiveData<LocationIdentyResponse> = MutableLiveData<LocationIdentyResponse>()
    val carQualityLiveData: LiveData<CarQualityResponse> = MutableLiveData<CarQualityResponse>()

    // The request runs on the IO dispatcher; the result is published afterwards.
    fun identifyLocation(token: String, body: Map<String, Any>)= viewModelScope.launch {
        // withContext suspends the launched coroutine until the IO call returns, so the check
        // below runs only after the response arrives.
        val result = withContext(Dispatchers.IO) {
            api.locationIdenty(token,body)
        }
        // A non-Success result is dropped, so observers keep the last good response; postValue is
        // accepted from any thread.
        if (result is ApiResult.Success){
            (locationLiveData as MutableLiveData).postValue(result.data)
        }
    }

    /**
     * Same flow as identifyLocation for the car-quality service; it returns the Job from launch,
     * so the caller does not wait for the result.
     */
    suspend fun carQuality(token: String,body: HashMap<String,Any>)= viewModelScope.launch {
        val result = withContext(Dispatchers.IO) {
            api.carQuality(token,body)
        }
        if (result is ApiResult.Success){
            (carQualityLiveData as MutableLiveData).postValue(result.data)
        }
    }

    val funcTypes = MutableLiveData<List<String>>()
    var photoList = MutableLiveData<List<FileEntry>>()//所有图片
    val cardTypes = MutableLiveData<List<CardItem>>()
    var statusText = MutableLiveData<String>()
    var lastTime = MutableLiveData<Long>()
    var selectedPhoto = MutableLiveData<FileEntry>() //选中的图片
    val ocrResult = MutableLiveData<OcrResponse>()// 添加一个LiveData来存储OCR结果
    val redWineLiveData = MutableLiveData<RedWineResponse>()// 添加一个LiveData来存储红酒识别结果
    val carIdentyResult = MutableLiveData<CarIdentyResponse>()// 添加一个LiveData来存储车辆识别结果
    val sealResult = MutableLiveData<SealIdentyResponse>()// 添加一个LiveData来存储印章识别结果
    val businessLicenseLiveData = MutableLiveData<BusinessLicenseResponse>()// 添加一个LiveData来存储营业执照识别结果
    val stretchResult = MutableLiveData<StretchRestoreResponse>()

    /** The new row id of an insert keyed save_id_insert, complate_insert_flod or save_tensile_insert. */
    var insertLiveData = MutableLiveData<Long>()
    /** The key event of every other insert, and of each update and delete, once it is done. */
    var saveResult = MutableLiveData<String>()
    var queryLiveData = MutableLiveData<FileEntry?>()
    val fileList = MutableLiveData<List<FileEntry>>()

    /**
     * 获取图片数据
     */
    fun loadPhotos(type: Int) = launchUI {
        // Uses value rather than postValue, and LiveData accepts value only on the main thread.
        photoList.value = photoDao.queryByType(type)
    }

    /**
     * 获取功能数据
     */
    fun getFuncationData(isagin: Int, contentType: Int) = launchUI   {
        val list = mutableListOf<String>()
        // An isagin of 0 gives all three entries whatever contentType is; any other isagin gives
        // one entry picked by contentType, e.g. isagin 1 with contentType 2 gives only 拍图识字, and a
        // contentType outside 0 to 2 gives an empty list.
        if(isagin != 0){
            when(contentType){
                0 -> list.add("")
                1 -> {
                    list.add("证件扫描")
                }
                2 -> {
                    list.add("拍图识字")
                }
            }
        }else{
            list.add("")
            list.add("证件扫描")
            list.add("拍图识字")
        }
        // Replaces the whole list on each call rather than appending to the previous one.
        funcTypes.value = list
    }
    /**
     * OCR识别
     */
    fun recognizeOcr(access_token: String,body:HashMap<String, String>) = launchUI {
        (api.ocr(access_token, body) as? ApiResult.Success)?.let { ocrResult.value = it.data }
    }
    /**
     * 红酒识别
     */
    fun identifyRedWine(access_token: String,body:HashMap<String, String>) = launchUI {
        // No result handling happens here, unlike recognizeOcr; the task gets this view model, the
        // token and the body and runs inside the launchUI block.
        RedWineTask(this@CardRecognitionViewModel, access_token, body).run()
    }

    /**
     * 车辆识别
     */
    fun identifyImage(access_token: String,body:HashMap<String, String>) = launchUI {
        (api.carIdenty(access_token, body) as? ApiResult.Success)?.let { carIdentyResult.value = it.data }
    }

    /**
     * 营业执照识别
     */
    fun identifyBusinessLicense(access_token: String,body:HashMap<String, String>) = launchUI {
        // Same delegation as identifyRedWine, for the business licence service.
        BusinessLicenseTask(this@CardRecognitionViewModel, access_token, body).run()
    }

    /** 图像拉伸恢复 */
    fun stretchRestore(accessToken: String, body: HashMap<String, Any>) = launchUI {
        // Same delegation again; this body map takes Any values, not only strings.
        StretchRestore(this@CardRecognitionViewModel, accessToken, body).run()
    }

    /**
     * 扫描证件
     */
    fun save(photoDaoBean: FileEntry, keyEvent: String) = launchUI {
        // The insert task takes keyEvent first, unlike delete and update, which take the entry
        // first.
        InsertFileTask(this@CardRecognitionViewModel, keyEvent, photoDaoBean).run()
    }

    /**
     * 识别证件
     */
    fun delete(photoDaoBean: FileEntry,keyEvent: String) = launchUI {
        // Delete and update pass the entry before keyEvent.
        DeleteFile(this@CardRecognitionViewModel, photoDaoBean, keyEvent).run()
    }

    /**
     * 更新图片数据
     */
    fun update(photoDaoBean: FileEntry,keyEvent: String) = launchUI {
        // This task's entry point is update() rather than run().
        UpdateFileCoroutine(this@CardRecognitionViewModel, photoDaoBean, keyEvent).update()
    }

    /**
     * Not wrapped in launchUI like its neighbours; the QueryFileBlock is built with this view
     * model and the id and started at once, and the call returns whatever start() returns.
     */
    fun query(id: Int) = QueryFileBlock(this, id).start()

    /**
     * The list task gets only the view model, with no type or filter argument.
     */
    fun queryAll() = launchUI { QueryFileListTask(this@CardRecognitionViewModel).run() }

    /**
     * 获取证件类型
     */
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI   {
        val list = mutableListOf<CardItem>()
        // Nine fixed entries, and only this first one is created with true.
        list.add(CardItem("银行卡", true))
        list.add(CardItem("身份证", false))
        list.add(CardItem("户口本", false))
        list.add(CardItem("户口本(双拼)", false))
        list.add(CardItem("护照", false))
        list.add(CardItem("驾驶证", false))
        list.add(CardItem("行驶证", false))
        list.add(CardItem("卡证", false))
        list.add(CardItem("卡证(双拼)", false))
        cardTypes.value = list
    }

    // The names the document screen and the library call these by.
    fun post(photoDaoBean: FileEntry, keyEvent: String) = save(photoDaoBean, keyEvent)
    /**
     * Each accessor returns an existing field typed as LiveData, so callers can observe it but
     * cannot set it without a cast.
     */
    fun toObservable(): LiveData<Long> = insertLiveData
    fun toUpdateObservable(): LiveData<String> = saveResult
    fun recognizeWine(): LiveData<RedWineResponse> = redWineLiveData
    fun recognizeBusinessLicense(): LiveData<BusinessLicenseResponse> = businessLicenseLiveData
    fun recognizeCar(): LiveData<CarIdentyResponse> = carIdentyResult
    fun recognizeCarQuality(): LiveData<CarQualityResponse> = carQualityLiveData
    fun recognizeSeal(): LiveData<SealIdentyResponse> = sealResult
    fun recognizeLocation(): LiveData<LocationIdentyResponse> = locationLiveData
}
