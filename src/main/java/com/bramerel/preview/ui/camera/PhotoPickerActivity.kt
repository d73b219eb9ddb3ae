/*
 * Runs a camera screen that collects photo paths into imageList, one capture or album pick at a
 * time, and hands the batch on once it is complete. Tab rows pick contentType and cardType, and
 * applyCardType turns those into maxCount and the single or multi-shot mode. launchCamera saves
 * each shot to a file, and PickerResultRunnable adds its path and either calls reloadPhotos or
 * switches the UI to multi-shot. reloadPhotos wraps a copy of the paths in a Photo, returns or
 * forwards it, then empties the list. Album results arrive through onActivityResult with request
 * 700.
 */
package com.bramerel.preview.ui.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import appcore.viewmodel.common.ext.getViewModel
import com.google.android.material.tabs.TabLayout
import com.bramerel.data.entity.Photo
import com.bramerel.preview.CameraPermissionCallback
import com.bramerel.preview.DocumentScanActivity
import com.bramerel.preview.ImageSavedCallback
import com.bramerel.preview.LightObserver
import com.bramerel.preview.Mode1ClickListener
import com.bramerel.preview.ModeClickListener
import com.bramerel.preview.TabHideCallback
import com.bramerel.preview.ToggleModeClickListener
import com.docscan.app.ui.base.BaseViewModelActivity
import com.tj.scan.cuteclaw.R
import com.view.grid.widget.PhotoGridView
import com.zenrefen.orkajs.wkaks.CardRecognitionViewModel
import common.config.helper.helper.ConfigRegistry
import common.ui.browse.fragment.PhotoBrowser
import common.util.picker.ext.getDefaultConfig
import common.util.picker.ext.openPicker
import common.util.picker.ext.runWithActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PhotoPickerActivity : BaseViewModelActivity<CardRecognitionViewModel>() {
    /**
     * Toggles the grid overlay, using the grid button's isSelected as the record of whether the
     * grid is shown.
     */
    class ToggleClickListener(private val activity: PhotoPickerActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            runWithActivity(activity) {
                // A selected button means the grid is showing, so this branch hides it; the flag
                // is flipped afterwards to match.
                if (activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                    activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.camera_grid_off)
                    activity.findViewById<PhotoGridView>(R.id.gridview).visibility = View.GONE
                } else {
                    activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.camera_grid_on)
                    activity.findViewById<PhotoGridView>(R.id.gridview).visibility = View.VISIBLE
                }
                activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = !activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
            }
        }
    }

    /**
     * Opens the album picker, then a preview screen whose chosen paths come back under request
     * code 700, which onActivityResult handles.
     */
    class CameraLaunchCallback(private val activity: PhotoPickerActivity) : PhotoBrowser.PhotoBrowseFragment {
        override fun onGranted() {
            activity.openPicker(getDefaultConfig(), 5) {
                runWithActivity(activity) {
                    // The extras pass on this screen's current retake flag, card type, content
                    // type and selection limit so the preview screen works with the same settings.
                    activity.startActivityForResult(
                        Intent(
                            activity,
                            PhotoPreviewActivity::class.java
                        )
                            .putExtra("isagin", activity.isAgain)
                            .putExtra("cardType", activity.cardType)
                            .putExtra("contentType", activity.contentType)
                            .putExtra("isSelectorqNumber", activity.selectorNumber), 700
                    )
                }
            }
        }
    }

    object ImageInfoAnalyzer : ImageAnalysis.Analyzer {
        override fun analyze(image: ImageProxy) {
            image.imageInfo.rotationDegrees
            // The frame must be closed or the camera stops delivering further frames to the
            // analyzer.
            image.close()
        }
    }

    /**
     * Runs after a capture with the saved file and decides whether the batch is complete or more
     * shots are needed.
     */
    class PickerResultRunnable(private val activity: PhotoPickerActivity, private val file: File) : Runnable {
        override fun run() {
            activity.imageList.add(file.absolutePath)
            // The batch is complete when the count reaches maxCount, or at once in single-shot
            // mode. For a two-sided card with maxCount 2, the first shot (size 1) goes to the else
            // branch and the second (size 2) lands here.
            if (activity.imageList != null && activity.imageList.size == activity.maxCount || activity.findViewById<TextView>(R.id.rb_take_single).isSelected) {
                if (activity.cardType.contains("身份证") || activity.cardType.contains("户口本(双拼)") || activity.cardType.contains("卡证(双拼)")) {
                    // With one of the three two-sided names and exactly two paths, the hand-off
                    // runs inside runWithActivity; in every other case it is called directly.
                    if (activity.imageList.size == 2) {
                        runWithActivity(activity) {
                            activity.reloadPhotos()
                        }
                    } else {
                        activity.reloadPhotos()
                    }
                } else {
                    activity.reloadPhotos()
                }
                // In card mode the mode switch and function tabs are hidden after the hand-off.
                if (activity.contentType == 1) {
                    activity.findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                    activity.findViewById<TabLayout>(R.id.tab_function).visibility = View.GONE
                }
            } else {
                // The batch is not complete: switch to multi-shot UI.
                activity.findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.rb_take_single).visibility = View.GONE
                activity.findViewById<RadioButton>(R.id.rb_take_more).visibility = View.GONE
                activity.findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
                if (activity.contentType == 1) {
                    activity.findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                    // The counter is reset and hidden here; only the third two-sided name shows it
                    // again below, as 1/2 after its first shot.
                    activity.findViewById<TextView>(R.id.tv_number).setText("0/2")
                    activity.findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                    if ((activity.cardType.contains("身份证") || activity.cardType.contains("户口本(双拼)") || activity.cardType.contains("卡证(双拼)")) && activity.imageList.size == 2) {
                        runWithActivity(activity) { activity.reloadPhotos() }
                    } else if (activity.cardType.contains("身份证") && activity.imageList.size == 1) {
                        // After the first side of the first two-sided card type, the guide image
                        // changes to its second side.
                        activity.findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.camera_idcard_side2)
                    } else if (activity.cardType.contains("户口本(双拼)") && activity.imageList.size == 1) {
                        activity.findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.camera_household_side2)
                    } else if (activity.cardType.contains("卡证(双拼)") && activity.imageList.size == 1) {
                        activity.findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.tv_number).setText("1/2")
                    }
                }
                activity.updateBottomBar()
            }
        }
    }

    /** The bound camera's flash: setFlash takes an ImageCapture flash mode (1 on, 2 off). */
    class CaptureHelper(val controller: LifecycleCameraController) {
        fun setFlash(mode: Int) {
            controller.imageCaptureFlashMode = mode
        }
    }

    /**
     * 1 selects card mode, which shows the card tabs and guide image and passes cardType on.
     */
    var contentType = 0
    var cardType = ""
    var isAgain = 0
    var selectorNumber = 9
    /**
     * Set by applyCardType: 2 for two-sided cards, otherwise selectorNumber.
     */
    var maxCount = 9
    /**
     * Holds the absolute paths taken or picked so far and is cleared by every reloadPhotos call.
     */
    val imageList = mutableListOf<String>()
    private var isTake = false
    /**
     * Stays null until startCamera runs, which only happens on entry when camera permission is
     * already granted.
     */
    private var helper: CaptureHelper? = null
    /**
     * Starts with the flash off and is read by startCamera as the controller's first flash mode.
     */
    private var lightMode by LightObserver(ImageCapture.FLASH_MODE_OFF, this)
    /**
     * Maps function tab titles to contentType; a title missing from the map leaves contentType
     * unchanged.
     */
    private val functionCodes = mapOf("" to 0, "证件扫描" to 1, "拍图识字" to 3)

    override fun getLayoutId() = R.layout.activity_photo_picker

    override fun createPresenter(): CardRecognitionViewModel =
        getViewModel(CardRecognitionViewModel::class, null, null)

    override fun initView(savedInstanceState: Bundle?) {
        contentType = intent.getIntExtra("contentType", 0)
        cardType = intent.getStringExtra("cardType") ?: ""
        isAgain = intent.getIntExtra("isagin", 0)
        selectorNumber = intent.getIntExtra("isSelectorqNumber", 9)
        isTake = intent.getBooleanExtra("isTake", false)
        applyCardType()
        // Without permission the camera is not started here; launchCamera starts it on first use.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
    }

    override fun bindListeners() {
        findViewById<View>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<View>(R.id.iv_cameta_light).setOnClickListener(ToggleModeClickListener(this))
        findViewById<View>(R.id.iv_cameta_gril).setOnClickListener(ToggleClickListener(this))
        findViewById<View>(R.id.rb_take_single).setOnClickListener(Mode1ClickListener(this))
        findViewById<View>(R.id.rb_take_more).setOnClickListener(ModeClickListener(this))
        ConfigRegistry.bindClick(findViewById(R.id.iv_take_photo), CameraPermissionCallback(this))
        findViewById<View>(R.id.album_button_one).setOnClickListener { CameraLaunchCallback(this).onGranted() }
        findViewById<View>(R.id.fy_more).setOnClickListener { reloadPhotos() }
        // Each selection stores the new value and reruns applyCardType, so maxCount and the mode
        // follow the tab.
        onTabSelected(R.id.tab_function) { contentType = functionCodes[it] ?: contentType }
        onTabSelected(R.id.tab_card) { cardType = it }
    }

    override fun initEvent() {
        // Observers are registered before updateTabs asks for the data, so the first lists to
        // arrive fill the tabs.
        getRepository().funcTypes.observe(this) { titles ->
            fillTabs(R.id.tab_function, titles) { functionCodes[titles[it]] == contentType }
        }
        getRepository().cardTypes.observe(this) { cards ->
            fillTabs(R.id.tab_card, cards.map { it.name }) {
                // With no card type passed in, the data's own isSelected flag picks the tab;
                // otherwise the tab whose name equals cardType is selected.
                if (cardType.isEmpty()) cards[it].isSelected else cards[it].name == cardType
            }
        }
        // When this is a retake, TabHideCallback runs instead of loading the tab data.
        if (isAgain != 0) TabHideCallback(this).onAction() else updateTabs()
    }

    /** Loads the function list for this entry and the card types into the two tab rows. */
    fun updateTabs() {
        getRepository().getFuncationData(isAgain, contentType)
        getRepository().getCardType()
    }

    private fun fillTabs(id: Int, titles: List<String>, selected: (Int) -> Boolean) {
        val tabs = findViewById<TabLayout>(id)
        // Old tabs are removed first, so each new list replaces the row rather than adding to it.
        tabs.removeAllTabs()
        titles.forEachIndexed { i, title -> tabs.addTab(tabs.newTab().setText(title), selected(i)) }
    }

    private fun onTabSelected(id: Int, select: (String) -> Unit) {
        findViewById<TabLayout>(id).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                select(tab.text.toString())
                applyCardType()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /** A first shot of a two-sided card needs a second one, so those take two in multi-shot mode. */
    private fun applyCardType() {
        // Example: contentType 1, isAgain 0 and a cardType containing one of the three names gives
        // maxCount 2 and multi-shot; any other case gives maxCount = selectorNumber (9 by default)
        // and single-shot.
        val twoSided = contentType == 1 && isAgain == 0 &&
            (cardType.contains("身份证") || cardType.contains("户口本(双拼)") || cardType.contains("卡证(双拼)"))
        maxCount = if (twoSided) 2 else selectorNumber
        switchMode(if (twoSided) 2 else 1)
        val cards = if (contentType == 1) View.VISIBLE else View.GONE
        findViewById<TabLayout>(R.id.tab_card).visibility = cards
        findViewById<ImageView>(R.id.iv_market).visibility = cards
    }

    /** 1 is single shot, 2 multi-shot. */
    fun switchMode(mode: Int) {
        // Both isSelected and isChecked are set, because PickerResultRunnable reads isSelected to
        // detect single-shot mode.
        findViewById<RadioButton>(R.id.rb_take_single).apply { isSelected = mode == 1; isChecked = mode == 1 }
        findViewById<RadioButton>(R.id.rb_take_more).apply { isSelected = mode == 2; isChecked = mode == 2 }
    }

    fun currentMode() = lightMode

    fun setMode(mode: Int) {
        lightMode = mode
    }

    fun captureHelper() = helper

    /** Opens the camera on this screen's lifecycle and preview. */
    fun startCamera() {
        val controller = LifecycleCameraController(this)
        controller.imageCaptureFlashMode = currentMode()
        controller.setImageAnalysisAnalyzer(ContextCompat.getMainExecutor(this), ImageInfoAnalyzer)
        controller.bindToLifecycle(this)
        findViewById<PreviewView>(R.id.preview_view).controller = controller
        helper = CaptureHelper(controller)
    }

    /** Takes a picture; ImageSavedCallback hands the file to PickerResultRunnable. */
    fun launchCamera() {
        // Starting the camera here fills helper, which the non-null assertion below relies on.
        if (helper == null) startCamera()
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Each shot gets a file in the app's pictures folder named by the current time in
        // milliseconds.
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        helper!!.controller.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(this),
            ImageSavedCallback(this, file)
        )
    }

    fun updateBottomBar() {
        // Shows the number of pages collected so far on the finish button.
        findViewById<TextView>(R.id.tv_more_count).text = "完成(${imageList.size})"
    }

    /**
     * Hands the taken pages on: to the image picker as "imageUri" (isTake), back to the document
     * screen as result 601 (retake), else to a new document screen as "photos".
     */
    fun reloadPhotos() {
        val now = System.currentTimeMillis()
        // The Photo's name is the current local time; the same instant in milliseconds is also
        // stored in it.
        val name = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(now))
        val card = if (contentType == 1) cardType else null
        // The paths are copied into a new list because imageList is cleared below, after the Photo
        // has been handed on.
        val photo = Photo(ArrayList(imageList), contentType.toString(), name, card, 0, now)
        if (isTake) {
            // This branch reads the first path, so it expects at least one to have been collected.
            setResult(RESULT_OK, Intent().putExtra("imageUri", imageList[0]))
            finish()
        } else if (isAgain == 1) {
            setResult(601, Intent().putExtra("photos", photo))
            finish()
        } else {
            // The document screen's result comes back with request code 999; a matching result
            // code closes this screen too.
            startActivityForResult(
                Intent(this, DocumentScanActivity::class.java)
                    .putExtra("photos", photo)
                    .putExtra("contentType", contentType)
                    .putExtra("cardType", card),
                999
            )
        }
        // Clearing after the hand-off lets the next batch start empty when this screen stays open.
        imageList.clear()
        updateBottomBar()
    }

    /** 700 brings the album's chosen paths; 999 means the document screen saved its record. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 700 && resultCode == RESULT_OK) {
            // Picked paths are added to anything already taken, and the whole list is then handed
            // on at once.
            data?.getStringArrayListExtra("paths")?.let {
                imageList.addAll(it)
                reloadPhotos()
            }
        }
        if (requestCode == 999 && resultCode == 999) {
            finish()
        }
    }
}
