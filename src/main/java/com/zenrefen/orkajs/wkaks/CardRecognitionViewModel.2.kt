package com.zenrefen.orkajs.wkaks

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.zenrefen.orkajs.wkaks.psodaks.BaseViewModel
import com.usdj.okajs.dfjks.BusinessLicenseResponse
import com.usdj.okajs.dfjks.CarIdentyResponse
import com.usdj.okajs.dfjks.CarQualityResponse
import com.usdj.okajs.dfjks.CardItem
import com.usdj.okajs.dfjks.LocationIdentyResponse
import com.usdj.okajs.dfjks.OcrResponse
import com.usdj.okajs.dfjks.RedWineResponse
import com.usdj.okajs.dfjks.SealIdentyResponse
import app.repository.photo.local.PhotoFileRepository
import app.database.photo.entity.FileEntry

/**
 * Holds one LiveData per recognition service. Each call replaces that field's previous value, so
 * observers see only the newest response.
 */
class CardRecognitionViewModel(private val cameraRepository: PhotoFileRepository) : BaseViewModel() {

    val funcTypes = MutableLiveData<List<String>>()
    var photoList = MutableLiveData<List<FileEntry>>()//所有图片
    val cardTypes = MutableLiveData<List<CardItem>>()
    var statusText = MutableLiveData<String>()
    var lastTime = MutableLiveData<Long>()
    var selectedPhoto = MutableLiveData<FileEntry>() //选中的图片
    val ocrResult = MutableLiveData<OcrResponse>()// 添加一个LiveData来存储OCR结果
    val redWineResult = MutableLiveData<RedWineResponse>()// 添加一个LiveData来存储红酒识别结果
    val carIdentyResult = MutableLiveData<CarIdentyResponse>()// 添加一个LiveData来存储车辆识别结果
    val carQualityResult = MutableLiveData<CarQualityResponse>()// 添加一个LiveData来存储车辆成色结果
    val sealResult = MutableLiveData<SealIdentyResponse>()// 添加一个LiveData来存储印章识别结果
    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()// 添加一个LiveData来存储营业执照识别结果
    val locationResult = MutableLiveData<LocationIdentyResponse>()// 添加一个LiveData来存储位置识别结果




    /**
     * 获取图片数据
     */
    fun loadPhotos(type: Int) = launchUI {
        // Assigning value directly requires this block to run on the main thread, because LiveData
        // throws otherwise.
        photoList.value = cameraRepository.getPhotos(type)
    }

    /**
     * 获取功能数据
     */
    fun getFuncationData(isagin: Int, contentType: Int) = launchUI   {
        val list = mutableListOf<String>()
        // A non-zero isagin keeps only the entry for contentType. Any contentType other than 0, 1
        // or 2 leaves the list empty.
        if(isagin != 0){
            when(contentType){
                // contentType 0 maps to the empty-string entry, the same one listed first in the
                // full list below.
                0 -> list.add("")
                1 -> {
                    list.add("证件扫描")
                }
                2 -> {
                    list.add("拍图识字")
                }
            }
        }else{
            // With isagin 0, all three entries appear in contentType order: the empty string, then
            // 证件扫描, then 拍图识字.
            list.add("")
            list.add("证件扫描")
            list.add("拍图识字")
        }
        funcTypes.value = list
    }
    /**
     * 车辆成色查询
     */
    fun queryCarQuality(token:String? = null) = launchUI {
        carQualityResult.value = cameraRepository.queryCarQuality()
    }
    /**
     * OCR识别
     */
    fun recognizeOcr(access_token: String,body:HashMap<String, String>) = launchUI {
        ocrResult.value = cameraRepository.recognizeOcr(access_token, body)
    }
    /**
     * 红酒识别
     */
    fun recognizeRedWine(access_token: String,body:HashMap<String, String>) = launchUI {
        redWineResult.value = cameraRepository.recognizeRedWine(access_token, body)
    }

    /**
     * 车辆识别
     */
    fun recognizeCarIdenty(access_token: String,body:HashMap<String, String>) = launchUI {
        carIdentyResult.value = cameraRepository.recognizeCarIdenty(access_token, body)
    }

    /**
     * 营业执照识别
     */
    fun recognizeBusinessLicense(access_token: String,body:HashMap<String, String>) = launchUI {
        businessLicenseResult.value = cameraRepository.recognizeBusinessLicense(access_token, body)
    }

    /**
     * 位置标识管理
     */
    fun recognizeLocation(access_token: String,body:HashMap<String, String>) = launchUI {
        locationResult.value = cameraRepository.recognizeLocation(access_token, body)
    }

    /**
     * 扫描证件
     */
    fun scanPhoto(photoDaoBean: FileEntry, keyEvent: String) = launchUI {
        // The repository takes keyEvent first here, unlike recognizePhoto and updateFile, which
        // take the entry first. No result is published to a LiveData.
        cameraRepository.scanPhoto(keyEvent, photoDaoBean)
    }

    /**
     * 识别证件
     */
    fun recognizePhoto(photoDaoBean: FileEntry,keyEvent: String) = launchUI {
        // The repository result is discarded, so no observer is notified by this call.
        cameraRepository.recognizePhoto(photoDaoBean, keyEvent)
    }

    /**
     * 更新图片数据
     */
    fun updateFile(photoDaoBean: FileEntry,keyEvent: String) = launchUI {
        cameraRepository.updateFile(photoDaoBean, keyEvent)
    }

    /**
     * 获取证件类型
     */
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI   {
        val list = mutableListOf<CardItem>()
        // Only the first entry, 银行卡, starts selected. The other eight start unselected.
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

}
