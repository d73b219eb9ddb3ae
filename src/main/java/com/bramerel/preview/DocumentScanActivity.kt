/*
 * Shows the pages of a captured Photo in a ViewPager2 and, depending on contentType, lets the user
 * crop, rotate, watermark, delete or reorder pages, copy or export text, or send the first page
 * for recognition. The Photo comes from the intent, and every edit writes new file paths into its
 * page list; cropPhoto, editedPhoto and savedPhoto are copies that some actions also update.
 * Watermarking goes out to ContainerActivity with request 600. Recognition runs in this order:
 * Luban compression, a TokenHelper token, a repository identify call, and then one of the
 * observers registered in doRecognize, which opens ResultActivity with request 777. Finishing
 * either saves a record through savePhotoRecord and returns result 999, or closes the screen after
 * the exit dialog.
 */
package com.bramerel.preview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import appcore.viewmodel.common.ext.getViewModel
import com.api.bean.response.BusinessLicenseResponse
import com.api.bean.response.CarIdentyResponse
import com.api.bean.response.CarQualityResponse
import com.api.bean.response.LocationIdentyResponse
import com.api.bean.response.RedWineResponse
import com.api.bean.response.SealIdentyResponse
import com.api.bean.response.WordsResultBean
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.bumptech.glide.Glide
import com.docscan.app.ui.base.BaseViewModelActivity
import com.google.gson.Gson
import com.ocr.model.repository.PhotoFileRepository
import com.bramerel.data.entity.Photo
import com.tj.scan.cuteclaw.R
import scanapp.adapter.common.pager.PreviewPagerAdapter
import app.data.db.entity.FileEntry as ExportParams
import scanapp.image.common.helper.ImageUtils
import core.utils.share.file.helper.ShareUtils as FileShare
import scanapp.tools.common.helper.support.FileUtils
import scanapp.tools.common.helper.support.TokenHelper
import scanapp.utils.common.helper.ByteUtil
import scanapp.utils.common.helper.ClickUtil
import scanapp.utils.common.helper.PhotoStatusBar
import app.common.core.util.ToastUtil
import scanapp.widget.view.dialog.ActionSheet
import scanapp.widget.view.dialog.ExportDialog
import com.bramerel.preview.ui.camera.PhotoPickerActivity
import scanapp.widget.view.dialog.HintDialog
import scanapp.widget.view.dialog.LoadingDialog
import scanapp.widget.view.dialog.PhotoDialog
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File
import java.util.HashMap
import android.graphics.BitmapFactory
import androidx.appcompat.app.AppCompatActivity
import app.widget.common.view.ConfigRegistry
import app.core.common.util.FolderItem
import app.data.common.util.file.ImageFileUtils
import app.view.dialog.input.InputDialog
import app.cookie.core.util.addWatermark
import app.ui.base.core.MenuPopup

/**
 * Built on BaseViewModelActivity and typed to PhotoFileRepository. Recognition and save calls go
 * through getRepository(), and replies come back through the LiveData that doRecognize observes.
 */
class DocumentScanActivity : BaseViewModelActivity<PhotoFileRepository>() {

    /**
     * Read from the "cardType" extra. For contentType 1, substring checks on it choose the
     * two-sided card layout. savePhotoRecord stores it, with an empty string when it is null.
     */
    var cardType: String? = null
    /**
     * Built on the first iv_hint click and reused; its confirm action is chosen again on each
     * click.
     */
    private var hintDialog: HintDialog? = null
    /**
     * A copy of photo's page list for the two-sided card layout. When it is non-null,
     * bindListeners picks the card variants of its actions. iv_left_complate copies its pages back
     * into cropPhoto or photo.
     */
    var editedPhoto: Photo? = null
    /**
     * Created on the first recognition request and reused. The doRecognize observers dismiss it,
     * and so does a missing token or an exception while encoding.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Taken from the "isEdit" extra; when true, the delete button is hidden for the whole session.
     */
    var isEditMode: Boolean = false
    /**
     * A copy of photo that starts with the same page paths, built when tv_agin_shoot is pressed.
     * Cropping and watermark results are written into both it and photo, and showCropView prefers
     * it when it exists.
     */
    var cropPhoto: Photo? = null
    /**
     * Taken from the "contentType" extra (default 0). It picks the title, the visible buttons, the
     * recognition endpoint and the contentType stored in the saved record.
     */
    var contentType: Int = 0
    /**
     * The Photo taken from the "photos" extra. Delete, crop, rotate and watermark change its pages
     * list in place, so this list is what savePhotoRecord saves.
     */
    var photo: Photo? = null
    private var exitDialog: HintDialog? = null
    /**
     * Built once around wordsResults and then reused; showLoadingDialog sets a new listener on it
     * each time.
     */
    private var actionSheet: ActionSheet? = null
    /**
     * Shown when business-licence recognition returns no words; confirming it finishes the
     * activity.
     */
    private var photoDialog: PhotoDialog? = null
    /**
     * The pager position saved when the watermark screen opens. onActivityResult writes the
     * returned page back at this index, so it must still point at the same page when the reply
     * arrives.
     */
    var currentIndex = 0
    /**
     * Lazy, so the adapter is built only when initView first needs it. The pager and every
     * notifyItem call after a page edit share this one instance.
     */
    val imageAdapter by lazy {
        PreviewPagerAdapter(this)
    }
    /**
     * The list handed to ActionSheet. Its copy action reads the entry at the page index, so the
     * list needs an entry for every page it is asked about.
     */
    var wordsResults = mutableListOf<WordsResultBean>()
    // The watermarked copy of photo; null while no watermark is applied.
    var savedPhoto: Photo? = null
    var retakeDialog: HintDialog? = null
    var inputDialog: InputDialog? = null
    var ready = false
    // The confirm step: starts at contentType, and navigateToStep moves it after recognition.
    var step = 0

    /**
     * Gets the PhotoFileRepository view model through getViewModel, passing no qualifier and no
     * parameters.
     */
    override fun createPresenter(): PhotoFileRepository {
        return getViewModel(PhotoFileRepository::class, null, null)
    }
    override fun initEvent() {
    }
    /**
     * The single layout holds every panel: the pager frame, the two-image scroll view, the crop
     * view and the bottom bar. Methods switch between them by visibility.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_document_scan
    }

    /**
     * Reads the intent first, then sets up views and listeners that depend on contentType, photo
     * and cardType. Moving the intent block lower would leave the when-branches working on their
     * default values.
     */
    override fun initView(savedInstanceState: Bundle?) {
        PhotoStatusBar.setStatusBar(
            this, findViewById<RelativeLayout>(R.id.rl_top)
        )
        // All later setup reads these fields, so they must be set before any view is configured.
        intent?.let {
            photo = it.getParcelableExtra("photos")
            contentType = it.getIntExtra("contentType", 0)
            // The step starts equal to contentType; only navigateToStep changes it afterwards.
            step = contentType
            cardType = it.getStringExtra("cardType")
            isEditMode = it.getBooleanExtra("isEdit", false)
            if (isEditMode) {
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            }
        }

        // The back arrow goes through the same confirmation as the system back key.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showExitDialog()
        }
        // Content types not listed here keep the right-hand text and click handling from the
        // layout.
        when (contentType) {
            // These content types turn the right-hand text into a retake button. It starts
            // PhotoPickerActivity with request 777, and onActivityResult handles the 778 and 779 replies.
            3, 7, 8, 2, 5, 8, 9 -> {
                findViewById<TextView>(R.id.tv_right).text = "重拍"
                findViewById<TextView>(R.id.tv_right).setOnClickListener {
                    val albumIntent = Intent(this, PhotoPickerActivity::class.java)
                    startActivityForResult(albumIntent, 777)
                }
            }
        }
        // Types 6 and 7, and any value not listed, keep the title from the layout.
        when (contentType) {
            0 -> findViewById<TextView>(R.id.tv_title).text = "文档扫描"
            1 -> findViewById<TextView>(R.id.tv_title).text = "证件扫描"
            2 -> findViewById<TextView>(R.id.tv_title).text = "红酒识别"
            3 -> findViewById<TextView>(R.id.tv_title).text = "拍图识字"
            4 -> findViewById<TextView>(R.id.tv_title).text = "试卷分析"
            5 -> findViewById<TextView>(R.id.tv_title).text = "营业执照核验"
            8 -> findViewById<TextView>(R.id.tv_title).text = "地标识别"
            9 -> findViewById<TextView>(R.id.tv_title).text = "添加水印"
        }
        // Keeps one page on each side of the visible one bound, so paging to a neighbour does not
        // reload its image.
        findViewById<ViewPager2>(R.id.imgs_viewpager).offscreenPageLimit = 1
        // The adapter is attached only when a Photo arrived. The counter starts at "1/N"; with 4
        // pages it reads "1/4". pages!! throws if the Photo has no page list.
        photo?.let {
            findViewById<ViewPager2>(R.id.imgs_viewpager).adapter = imageAdapter
            imageAdapter.setData(it.pages)
            findViewById<TextView>(R.id.tv_photo_number).text = "1/${it.pages!!.size}"
        }
        when (contentType) {
            1 -> {
                // cardType!! throws when the extra was missing. Any of the three substrings
                // switches to the two-sided layout, which shows pages 0 and 1 in iv_one and
                // iv_two.
                if (cardType!!.contains("身份证") || cardType!!.contains("户口本(双拼)") || cardType!!.contains(
                        "卡证(双拼)"
                    )
                ) {
                    // A new list, so reordering in editedPhoto leaves photo's list alone until
                    // iv_left_complate copies it back.
                    val photos = mutableListOf<String>()
                    photos.addAll(photo!!.pages!!)
                    // The copy's content field holds the card type, and its fifth argument is 0.
                    editedPhoto = Photo(
                        photos,
                        photo!!.type, photo!!.name, cardType ?: "", 0, photo!!.time
                    )
                    showImageLayout()
                    // From here on the pager shows editedPhoto's list, not photo's.
                    editedPhoto?.let {
                        imageAdapter.setData(it.pages)
                    }
                }
            }

            // Types 2, 5 and 8 hide the edit buttons and the complete row, leaving one
            // verification button. Types 2 and 8 share a label, and type 5 gets its own.
            2 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即识别"
            }

            5 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即核验"
            }

            8 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即识别"
            }

            // Type 3 shows the reorder entry and the "next" button and renames the crop button. It
            // hides the reshoot button, which type 4 keeps.
            3 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪图片"
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<TextView>(R.id.complte_next).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complte_dui).visibility = View.GONE
            }

            4 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪图片"
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<TextView>(R.id.complte_next).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complte_dui).visibility = View.GONE
            }
        }

        // Keeps the "position/total" counter and the two arrow buttons in step with the visible
        // page. Example with 3 pages: position 0 gives "1/3" with back off and next on, position 1
        // gives "2/3" with both on, and position 2 gives "3/3" with next off. A single page turns
        // both arrows off.
        findViewById<ViewPager2>(R.id.imgs_viewpager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                photo?.let { its ->
                    findViewById<TextView>(R.id.tv_photo_number).text =
                        "${position + 1}/${its.pages!!.size}"
                    if (its.pages!!.size == 1) {
                        findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                        findViewById<ImageView>(R.id.iv_next_photo)
                            .setImageResource(R.mipmap.ic_page_next_off)
                        findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                        findViewById<ImageView>(R.id.iv_back_photo)
                            .setImageResource(R.mipmap.ic_page_back_off)
                    } else {
                        // The first page comes first in this check. With two pages, position 0
                        // takes this branch and position 1 takes the last-page branch.
                        if (position + 1 == 1) {
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_back_photo)
                                .setImageResource(R.mipmap.ic_page_back_off)
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo)
                                .setImageResource(R.mipmap.ic_page_next_on)

                        } else if (position + 1 == its.pages!!.size) {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_next_photo)
                                .setImageResource(R.mipmap.ic_page_next_off)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo)
                                .setImageResource(R.mipmap.ic_page_back_on)
                        } else {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo)
                                .setImageResource(R.mipmap.ic_page_next_on)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo)
                                .setImageResource(R.mipmap.ic_page_back_on)
                        }
                    }
                }
            }
        })

        // Moves one page back. The page change callback then updates the counter and arrows, so
        // this handler only sets the item.
        findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
            findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(
                findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1
            )
        }
        // Moves one page forward. The callback handles the rest, and the next arrow is disabled on
        // the last page.
        findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
            findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(
                findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1
            )
        }
        // Removes the current page from photo's own list and tells the adapter about it. The
        // bounds check stops a removal at or past the end of the list.
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            photo?.let { its ->
                val curPos = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                if (curPos < its.pages!!.size) {
                    its.pages!!.removeAt(curPos)
                    imageAdapter.notifyItemRemoved(curPos)
                    // The counter is rebuilt from the pager's current item after the removal. With
                    // 3 pages, deleting at position 2 drops the total to 2.
                    findViewById<TextView>(R.id.tv_photo_number).text =
                        "${findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1}/${its.pages!!.size}"
                }
            }
        }
        // Opens the crop view before cropPhoto is rebuilt. On the first press showCropView
        // therefore loads the page from photo; each press then replaces cropPhoto with a fresh
        // copy of photo's current page paths.
        ClickUtil.setClick(findViewById<TextView>(R.id.tv_agin_shoot), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                showCropView(true)
                photo?.let {
                    cropPhoto = Photo(mutableListOf(), it.type, it.name, it.content ?: "", 0, it.time)
                    cropPhoto!!.pages!!.addAll(it.pages!!)
                }
            }
        })
        // The whole Photo and the current index go to ContainerActivity under request 600. A 601
        // reply is handled in onActivityResult using currentIndex.
        ClickUtil.setClick(findViewById<TextView>(R.id.tv_wate_matermark), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                currentIndex = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                val intent = Intent(this@DocumentScanActivity, ContainerActivity::class.java)
                    .putExtra("photos", photo)
                    .putExtra("contentType", contentType)
                    .putExtra("index", currentIndex)
                startActivityForResult(intent, 600)
            }
        })
        // Copies photo's content text to the clipboard as plain text. Nothing happens when photo
        // or its content is null.
        ClickUtil.setClick(findViewById<TextView>(R.id.tv_copy), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                photo?.let {
                    it.content?.let { message ->
                        val clipboard =
                            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("Label", message)
                        clipboard.setPrimaryClip(clip)

                        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        // The export dialog gets the current time and photo's content. A non-empty result path
        // produces a toast and opens the share flow for that file; an empty path is ignored.
        ClickUtil.setClick(findViewById<TextView>(R.id.tv_export), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                photo?.let {
                    val exportDialog = ExportDialog(
                        this@DocumentScanActivity,
                        System.currentTimeMillis(), it.content
                    )
                    exportDialog.setOnExportListener(object : ExportDialog.OnExportListener {
                        override fun onExport(path: String) {
                            if (path.isNotEmpty()) {
                                Toast.makeText(application, "导出成功!", Toast.LENGTH_SHORT).show()
                                FileShare.shareFile(this@DocumentScanActivity, File(path))
                            }
                        }
                    })
                    exportDialog.show()
                }
            }
        })
        // Opens the crop view for the current page without rebuilding cropPhoto.
        ClickUtil.setClick(findViewById<TextView>(R.id.tv_corp_photo), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                showCropView(true)
            }
        })

        // Closes the crop view without saving; showCropView(false) also clears the crop view's
        // file.
        ClickUtil.setClick(findViewById<ImageView>(R.id.iv_corp_colse), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                showCropView(false)
            }
        })
        // Crops to the overlay's frame rectangle and saves the result as a new PNG temp file named
        // by the current milliseconds. The path replaces the current page in cropPhoto (when
        // present) and in photo. If crop returns null, the crop view stays open.
        ClickUtil.setClick(findViewById<ImageView>(R.id.iv_corp_complate), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                val rect = findViewById<FrameOverlayView>(R.id.overlay_view).frameRect
                val bitmap = findViewById<CropView>(R.id.crop_view).crop(rect)
                if (bitmap != null) {
                    val mFile = FileUtils.createTempFile(
                        this@DocumentScanActivity,
                        "${System.currentTimeMillis().toString()}.png"
                    )
                    val saveSuccess = ImageUtils.saveBitmap(bitmap, mFile)
                    // The bitmap is recycled only after a successful save, and a failed save
                    // leaves both page lists unchanged. The crop view closes in either case.
                    if (saveSuccess) {
                        bitmap.recycle()
                        if (cropPhoto != null) {
                            cropPhoto!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                                mFile.absolutePath
                        }
                        photo!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                            mFile.absolutePath
                        imageAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    }
                    showCropView(false)
                }
            }
        })
        // Switches to the two-image layout that shows pages 0 and 1.
        ClickUtil.setClick(findViewById<TextView>(R.id.tv_to_left), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                showImageLayout()
            }
        })
        // Goes from the two-image layout back to the pager, with the reorder bar showing.
        ClickUtil.setClick(findViewById<TextView>(R.id.tv_to_left_one), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                showImagesGrid()
            }
        })
        // Leaves the reorder bar and returns to the two-image layout with the bottom buttons.
        ClickUtil.setClick(findViewById<ImageView>(R.id.iv_left_colse), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                showResultLayout()
            }
        })
        // editedPhoto!! throws unless the card layout set it up. Its pages are copied into a new
        // list, so later edits to editedPhoto do not reach the list that was just stored.
        ClickUtil.setClick(findViewById<ImageView>(R.id.iv_left_complate), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                // The edited page order is copied into the crop copy when there is one, else into the photo
                if (cropPhoto != null) {
                    val photos = mutableListOf<String>()
                    photos.addAll(editedPhoto!!.pages!!)
                    cropPhoto!!.pages = photos
                    Glide.with(this@DocumentScanActivity).load(cropPhoto!!.pages!![0])
                        .into(findViewById<ImageView>(R.id.iv_one))
                    // iv_two is hidden when fewer than two pages remain; otherwise it loads page
                    // 1.
                    if (cropPhoto!!.pages!!.size >= 2) {
                        Glide.with(this@DocumentScanActivity).load(cropPhoto!!.pages!![1])
                            .into(findViewById<ImageView>(R.id.iv_two))
                    } else {
                        findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                    }
                } else {
                    val photos = mutableListOf<String>()
                    photos.addAll(editedPhoto!!.pages!!)
                    photo!!.pages = photos
                    Glide.with(this@DocumentScanActivity).load(photo!!.pages!![0])
                        .into(findViewById<ImageView>(R.id.iv_one))
                    if (photo!!.pages!!.size >= 2) {
                        Glide.with(this@DocumentScanActivity).load(photo!!.pages!![1])
                            .into(findViewById<ImageView>(R.id.iv_two))
                    } else {
                        findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
                    }
                }

                showResultLayout()
            }
        })
        // Hides the right-hand text before showing the pager grid from the action button.
        ClickUtil.setClick(findViewById<TextView>(R.id.tv_to_left_one_action), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                findViewById<TextView>(R.id.tv_right).visibility = View.GONE
                showImagesGrid()
            }
        })
        // Only types 2, 3, 5, 7 and 8 start recognition; any other type does nothing here. The
        // loading dialog stays up until a doRecognize observer, a missing token or an exception
        // dismisses it.
        ClickUtil.setClick(findViewById<TextView>(R.id.tv_immediate_verification), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                val type = contentType
                if (type == 2 || type == 3 || type == 5 || type == 7 || type == 8) {
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog(this@DocumentScanActivity)
                    }
                    loadingDialog!!.show(supportFragmentManager)
                    // Luban skips compressing files under the ignoreBy size of 100 KB. Compression
                    // success only starts the token request.
                    Luban.with(this@DocumentScanActivity)
                        .load(photo!!.pages!![0])
                        .ignoreBy(100)
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {}

                            override fun onSuccess(file: File) {
                                TokenHelper.getToken(
                                    this@DocumentScanActivity,
                                    null,
                                    object : TokenHelper.TokenCallback {
                                        override fun onToken(token: String?) {
                                            try {
                                                // The image is sent base64-encoded under the "image" key
                                                val bs = Base64.encode(
                                                    ByteUtil.fileToBytes(photo!!.pages!![0]),
                                                    Base64.NO_WRAP
                                                )
                                                // The base64 bytes hold only ASCII characters, so
                                                // decoding them as UTF-8 gives the same text.
                                                val image = String(bs, Charsets.UTF_8)
                                                val map = HashMap<String, String>()
                                                map["image"] = image
                                                if (!token.isNullOrEmpty()) {
                                                    // Types 3 and 5 both call the business-licence
                                                    // endpoint, and type 7 calls the general image
                                                    // endpoint. Each reply reaches the matching observer
                                                    // in doRecognize.
                                                    when (contentType) {
                                                        2 -> getRepository().identifyRedWine(token, map)
                                                        3 -> getRepository().identifyBusinessLicense(token, map)
                                                        5 -> getRepository().identifyBusinessLicense(token, map)
                                                        7 -> getRepository().identifyImage(token, map)
                                                        8 -> getRepository().identifyLocation(token, map)
                                                    }
                                                } else {
                                                    // No token: nothing is sent and no reply
                                                    // will come, so the loading dialog closes.
                                                    loadingDialog?.dismiss()
                                                }
                                            } catch (e: Exception) {
                                                // Any failure while reading or encoding the file
                                                // closes the loading dialog, so the screen does not
                                                // stay blocked.
                                                e.printStackTrace()
                                                loadingDialog?.dismiss()
                                            }
                                        }
                                    })
                            }

                            override fun onError(e: Throwable) {
                            }
                        })
                        .launch()
                }
            }
        })
        // Saves the record before setting result 999 and finishing, because the save reads photo
        // while the activity is still alive.
        ClickUtil.setClick(findViewById<LinearLayout>(R.id.ly_complte), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                savePhotoRecord()
                setResult(999)
                finish()
            }
        })
    }

    /**
     * The system back key asks for confirmation instead of closing at once.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Handles three replies. 600/601 from the watermark screen replaces one page. On request 777,
     * result 778 saves the record and then returns 999, while 779 returns 999 without saving. Any
     * exception thrown while handling a reply is caught and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val p: Photo? = data.getParcelableExtra("photos")
                // Only the first page of the returned Photo is used. It replaces the page at
                // currentIndex in photo and in cropPhoto, and then that pager item is refreshed.
                if (p != null && p.pages != null && p.pages!!.size > 0) {
                    photo?.let {
                        it.pages!!.set(currentIndex, p.pages!![0])
                        if (cropPhoto != null) {
                            cropPhoto!!.pages!!.set(currentIndex, p.pages!![0])
                        }
                        imageAdapter.notifyItemChanged(currentIndex)
                    }
                }
            }
            // Request 777 is used both by the retake picker and by every ResultActivity launch in
            // doRecognize, so both paths end here.
            if (requestCode == 777 && resultCode == 778) {
                savePhotoRecord()
                setResult(999)
                finish()
            }
            if (requestCode == 777 && resultCode == 779) {
                setResult(999)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Swaps the pager, selector and bottom bar for the crop frame, or back again. A page is loaded
     * only when the current index is inside the chosen list. Closing passes null so the crop view
     * drops its image.
     */
    private fun showCropView(show: Boolean) {
        if (show) {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.VISIBLE
            if (cropPhoto != null) {
                if (cropPhoto!!.pages!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(
                        cropPhoto!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]
                    )
                }
            } else {
                if (photo!!.pages!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(
                        photo!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]
                    )
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.GONE
            findViewById<CropView>(R.id.crop_view).setFilePath(null)
        }
    }

    /**
     * Crops through ImageUtils.cropBitmap with filePath, recycles the source, and saves the crop
     * as a new PNG temp file whose path goes into cropPhoto at index. It returns true only when
     * the save works, and recycles the crop when it fails. photo and cropPhoto must both have a
     * page 0, because the log calls dereference them.
     */
    private fun saveCroppedBitmap(bitmap: Bitmap, filePath: String?, index: Int): Boolean {
        val cropBitmap = ImageUtils.cropBitmap(this, bitmap, filePath)
        if (cropBitmap != null) {
            bitmap.recycle()
            val mFile = FileUtils.createTempFile(this, "${System.currentTimeMillis().toString()}.png")
            Log.v("fiflepath", photo!!.pages!![0])
            Log.v("fiflepathMarket", cropPhoto!!.pages!![0])
            val saveSuccess = ImageUtils.saveBitmap(cropBitmap, mFile)
            if (saveSuccess) {
                cropPhoto!!.pages!![index] = mFile.absolutePath
                Log.v("fiflepath", photo!!.pages!![0])
                Log.v("fiflepathMarket", cropPhoto!!.pages!![0])
                return true
            } else {
                cropBitmap.recycle()
            }
        }
        return false
    }

    /**
     * Forwards p together with photo's page count to the loading dialog, but only while that
     * dialog is created and showing; otherwise the call does nothing.
     */
    fun updateProgress(p: Int) {
        if (loadingDialog != null) {
            if (loadingDialog!!.dialog != null && loadingDialog!!.dialog!!.isShowing) {
                loadingDialog!!.updateProgress(p, photo!!.pages!!.size)
            }
        }
    }

    /**
     * Pager view: shows the image frame, the selector and the reorder bar, and hides the two-image
     * scroll and the bottom buttons.
     */
    private fun showImagesGrid() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
    }


    /**
     * Two-image view: page 0 goes into iv_one, and page 1 into iv_two only when it exists.
     * photo!!.pages!![0] throws on a missing or empty list. The crop and reshoot buttons are
     * hidden and the reorder entry is shown.
     */
    private fun showImageLayout() {
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        Glide.with(this).load(photo!!.pages!![0]).into(findViewById<ImageView>(R.id.iv_one))
        if (photo!!.pages!!.size >= 2) {
            Glide.with(this).load(photo!!.pages!![1]).into(findViewById<ImageView>(R.id.iv_two))
        }
        findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_to_left_one).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * The two-image view with the bottom buttons; the reverse of showImagesGrid.
     */
    private fun showResultLayout() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * Builds one record from photo and passes it to the repository with the "save_insert" tag. It
     * does nothing when photo is null. Only photo's pages are stored, not cropPhoto's or
     * editedPhoto's.
     */
    fun savePhotoRecord() {
        photo?.let {
            updateProgress(0)
            val params = ExportParams()
            val createM = System.currentTimeMillis()
            params.isPending = false
            params.name = it.name
            params.time = createM
            // A record saved from here always has type 0 and pending false, and its time is
            // the save moment.
            params.type = 0
            params.contentType = contentType
            params.cardType = cardType ?: ""
            // data is a JSON array of page paths in pager order. With 3 pages the progress goes 0,
            // then 1, 2 and 3 out of 3 as each path is added.
            params.data = Gson().toJson(
                mutableListOf<String>().apply {
                    for (i in 0 until (it.pages!!.size)) {
                        add(it.pages!![i])
                        updateProgress(i + 1)
                    }
                }
            )
            getRepository().save(params, "save_insert")
        }
    }

    /**
     * The dialog is built once, but its listener, title and message are set again on each call.
     * Confirming it finishes the activity.
     */
    private fun showExitDialog() {
        // Created once with its title and message; later calls reuse it.
        if (exitDialog == null) {
            exitDialog = HintDialog(
                this, "提示",
                "返回将放弃已拍摄页面，确认返回吗？"
            )
        }
        // The confirm listener is set again on every call; confirming only finishes, with no
        // result set.
        exitDialog!!.setOnConfirm(object : HintDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        exitDialog!!.show()
        exitDialog!!.setTitle("提示")
        exitDialog!!.setMessage("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * Shows the reused ActionSheet over wordsResults. The name suggests a loading dialog, but it
     * shows the word sheet. Only the copy action does anything: it copies the words at index page,
     * so wordsResults needs at least page + 1 entries.
     */
    private fun showLoadingDialog(page: Int) {
        if (actionSheet == null) {
            actionSheet = ActionSheet(this, wordsResults)
        }
        actionSheet!!.show(supportFragmentManager)
        // A new listener is set on every call, so the copy action uses the page passed in this
        // call and not an earlier one.
        actionSheet!!.setOnActionSelected(object :
            ActionSheet.OnActionSelected {
            override fun itemChecked(cliped: String?, index: Int) {
            }

            override fun onClickCancel() {
            }

            override fun onClickCopy() {
                val wordsResult = wordsResults[page]
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", wordsResult.words)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }

            override fun onClickEdits() {
            }

        })
    }

    /**
     * Registers one observer for each recognition reply, all bound to this activity's lifecycle. A
     * result opens ResultActivity under request 777 with a typeResult code: wine 2, licence 5, car
     * 2, car quality 4, seal 3, location 8. An empty reply shows a toast, or photoDialog for the
     * licence. Every path dismisses the loading dialog.
     */
    override fun doRecognize() {
        getRepository().recognizeWine().observe(
            this,
            Observer { result: RedWineResponse? ->
                if (result?.result != null) {
                    val intent = Intent(this@DocumentScanActivity, ResultActivity::class.java)
                        .putExtra("typeResult", 2)
                        .putExtra("redWineResult", result.result)
                    startActivityForResult(intent, 777)
                } else {
                    ToastUtil.show("无识别结果")
                }
                loadingDialog?.dismiss()
            }
        )
        getRepository().recognizeBusinessLicense().observe(
            this,
            object : Observer<BusinessLicenseResponse> {
                override fun onChanged(result: BusinessLicenseResponse) {
                    // A licence reply without words_result shows photoDialog instead of a toast;
                    // confirming it finishes the activity.
                    if (result?.words_result != null) {
                        val intent = Intent(this@DocumentScanActivity, ResultActivity::class.java)
                            .putExtra("typeResult", 5)
                            .putExtra("businessLicenseResult", result.getWords_result())
                        startActivityForResult(intent, 777)
                    } else {
                        // photoDialog is built once; its confirm listener is set again on every
                        // empty reply.
                        if (photoDialog == null) {
                            photoDialog = PhotoDialog(this@DocumentScanActivity)
                        }
                        photoDialog!!.setOnConfirm(object : PhotoDialog.OnConfirm {
                            override fun onConfirm() {
                                finish()
                            }

                        })
                        photoDialog!!.show()
                    }
                    loadingDialog?.dismiss()
                }
            }
        )
        getRepository().recognizeCar().observe(
            this,
            object : Observer<CarIdentyResponse> {
                override fun onChanged(result: CarIdentyResponse) {
                    if (result?.result != null) {
                        // The car, seal and location replies also pass the first page path as
                        // "image". The page is read from photo at the time of the reply.
                        val intent = Intent(this@DocumentScanActivity, ResultActivity::class.java)
                            .putExtra("typeResult", 2)
                            .putExtra("image", photo?.pages!![0])
                            .putExtra("carResult", result)
                        startActivityForResult(intent, 777)
                    } else {
                        ToastUtil.show("无识别结果")
                    }
                    loadingDialog?.dismiss()
                }
            }
        )
        getRepository().recognizeCarQuality().observe(
            this,
            object : Observer<CarQualityResponse> {
                override fun onChanged(result: CarQualityResponse) {
                    // Car quality sends typeResult 4 and only the words_result part of the reply.
                    if (result?.words_result != null) {
                        val intent = Intent(this@DocumentScanActivity, ResultActivity::class.java)
                            .putExtra("typeResult", 4)
                            .putExtra("image", photo?.pages!![0])
                            .putExtra("carQualityResult", result.getWords_result())
                        startActivityForResult(intent, 777)
                    } else {
                        ToastUtil.show("无识别结果")
                    }
                    loadingDialog?.dismiss()
                }
            }
        )
        getRepository().recognizeSeal().observe(
            this,
            Observer { result: SealIdentyResponse? ->
                if (result?.result != null) {
                    val intent = Intent(this@DocumentScanActivity, ResultActivity::class.java)
                        .putExtra("typeResult", 3)
                        .putExtra("image", photo?.pages!![0])
                        .putExtra("sealResult", result)
                    startActivityForResult(intent, 777)

                } else {
                    ToastUtil.show("无识别结果")
                }
                loadingDialog?.dismiss()
            }
        )
        getRepository().recognizeLocation().observe(
            this,
            Observer { result: LocationIdentyResponse? ->
                if (result?.result != null) {
                    val intent = Intent(this@DocumentScanActivity, ResultActivity::class.java)
                        .putExtra("typeResult", 8)
                        .putExtra("image", photo?.pages!![0])
                        .putExtra("locationResult", result)
                    startActivityForResult(intent, 777)

                } else {
                    ToastUtil.show("无识别结果")
                }
                loadingDialog?.dismiss()
            }
        )
    }


    /**
     * The page actions kept in their own listener classes. In the two-sided card layout
     * (editedPhoto set) delete, retake and watermark use the variants that also refresh
     * iv_one/iv_two.
     */
    override fun bindListeners() {
        // card is read once, when this method runs. tv_rotate and iv_hint check editedPhoto again
        // at click time, so only they react to a later setEditedPhoto.
        val card = editedPhoto != null
        findViewById<TextView>(R.id.tv_rotate).setOnClickListener {
            (if (editedPhoto != null) RotateAllListener() else RotateItemListener()).rotate()
        }
        // In card mode retake uses RetakeClickListener. Otherwise it goes through a
        // RotateDispatcher, whose rotate() opens the retake dialog.
        findViewById<TextView>(R.id.tv_retake).setOnClickListener(
            if (card) RetakeClickListener(this) else View.OnClickListener { RotateDispatcher().rotate() }
        )
        // Delete and watermark are replaced only in card mode. Otherwise the handlers from
        // initView stay in place.
        if (card) {
            findViewById<ImageView>(R.id.iv_delete).setOnClickListener(RemoveClickListener(this))
            findViewById<TextView>(R.id.tv_wate_matermark).setOnClickListener {
                WatermarkListener(this).onAddWatermark()
            }
        }
        // A new ConfirmListener is built for every click.
        findViewById<TextView>(R.id.complte_next).setOnClickListener { ConfirmListener(this).onConfirm() }
        // The hint dialog is built once. Its confirm target is ConfirmAction in card mode and
        // ReadyListener otherwise, decided at click time.
        findViewById<ImageView>(R.id.iv_hint).setOnClickListener {
            if (hintDialog == null) {
                hintDialog = HintDialog(this, "提示", "确认当前页面无误吗？")
            }
            hintDialog!!.setOnConfirm(if (editedPhoto != null) ConfirmAction(this) else ReadyListener(this))
            hintDialog!!.show()
        }
        // A new popup is built on every click with the button as its anchor. Item 0 appears only
        // when editedPhoto is set. Ids 1, 3 and 8 are always added, and ActionHandler receives the
        // selected id together with contentType.
        findViewById<ImageView>(R.id.iv_more).setOnClickListener { anchor ->
            val menu = MenuPopup(this, anchor)
            if (editedPhoto != null) menu.addItem(0, "重置")
            menu.addItem(1, "保存").addItem(3, "上一页").addItem(8, "下一页")
            menu.setOnItemClickListener(ActionHandler(this, contentType))
            menu.show()
        }
    }

    /**
     * Builds a RetakeDialogAction around a new RotateDispatcher and runs it straight away.
     */
    fun showRetakeDialog() = RetakeDialogAction(RotateDispatcher()).invoke()

    /** Reset: once confirmed, the edited pages go back to the watermarked (or original) pages. */
    fun clearSelection() {
        // A new dialog is built for every call, and MergeAction runs only after the user confirms.
        val dialog = HintDialog(this, "重置", "确定恢复为未编辑的页面吗？")
        dialog.setOnConfirm(MergeAction(this))
        dialog.show()
    }

    /** The folder that holds the pages' files. */
    fun getDirPath(): String? = photo?.pages?.firstOrNull()?.let { File(it).parent }

    /** After recognition: moves to step and shows the recognised text of the current page. */
    fun navigateToStep(step: Int) {
        // The step is stored before the sheet opens.
        this.step = step
        // The sheet copies the entry for the pager's current item.
        showLoadingDialog(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
    }

    /**
     * Accessors for code that holds an activity reference. currentPhoto returns savedPhoto, not
     * photo, and is null until a watermarked copy exists.
     */
    companion object {
        fun docType(activity: DocumentScanActivity) = activity.contentType

        fun docTitle(activity: DocumentScanActivity) = activity.cardType ?: ""

        fun currentPhoto(activity: DocumentScanActivity) = activity.savedPhoto

        /**
         * This changes the two-sided checks made at click time; listeners already bound with the
         * card snapshot keep their earlier choice.
         */
        fun setEditedPhoto(activity: DocumentScanActivity, photo: Photo) {
            activity.editedPhoto = photo
        }

        /** Marks bitmap with text and puts it, as a new page file, at index of the watermarked copy. */
        fun addPhoto(activity: DocumentScanActivity, bitmap: Bitmap, text: String, index: Int) {
            // The marked bitmap is recycled whether or not the save works. The source bitmap is
            // left for the caller. The file name carries the index, so two pages marked in the
            // same millisecond still get different names.
            val marked = addWatermark(activity, bitmap, text)
            val file = ImageFileUtils.createImageFile(activity, "${System.currentTimeMillis()}_$index.png")
            if (FolderItem.saveBitmap(marked, file)) {
                // Nothing is written when savedPhoto or its pages is null. A non-null list must
                // already contain index, or set throws.
                activity.savedPhoto?.pages?.set(index, file.absolutePath)
            }
            marked.recycle()
        }
    }

    // Rotates the current page by -90 degrees, saves it as a new PNG and refreshes that page.
    inner class RotateItemListener : ConfigRegistry.PhotoBrowseFragment {
        /**
         * Runs inside FolderItem.execute. It decodes the current page, turns it upright by its
         * EXIF angle when that angle is non-zero, rotates by -90 and saves a new PNG. The new path
         * replaces the page in photo and only that pager item is refreshed.
         */
        override fun rotate() {
            FolderItem.execute(this@DocumentScanActivity) {
                // Without a Photo there is nothing to rotate, so the block ends here.
                if (photo == null) return@execute
                val editPhoto = photo

                if (editPhoto!!.pages!!.size > 0) {
                    val editPhoto = photo
                    val options = BitmapFactory.Options()
                    val photoPath =
                        editPhoto!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]

                    var src =
                        BitmapFactory.decodeFile(photoPath, options)

                    // The EXIF angle is read from the same file that was decoded, so the rotation
                    // and the pixels match.
                    var angle = 0
                    angle = FolderItem.readExifRotation(
                        photo!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]

                    )

                    if (angle != 0) {
                        src = FolderItem.applyExifRotation(
                            src,
                            angle
                        )
                    }

                    // decodeFile returns null for an unreadable file, and the EXIF step can return
                    // null as well; either ends the rotation with no change.
                    if (src == null) return@execute

                    src = FolderItem.rotateBitmap(-90, src)
                    if (src == null) return@execute
                    val file = ImageFileUtils.createImageFile(
                        this@DocumentScanActivity,
                        System.currentTimeMillis()
                            .toString() + ".png"
                    )
                    // A failed save leaves the page path unchanged.
                    if (!FolderItem.saveBitmap(src, file)) {
                        return@execute
                    }
                    src!!.recycle()
                    // The page now points at the new file; the earlier file is not deleted here.
                    photo!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] = file.absolutePath
                    imageAdapter.notifyItemChanged(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                }
            }
        }
    }

    /**
     * Routes the retake button outside card mode: its rotate() opens the retake dialog through
     * FolderItem.execute. activity exposes the outer activity.
     */
    inner class RotateDispatcher : ConfigRegistry.PhotoBrowseFragment {
        val activity get() = this@DocumentScanActivity

        override fun rotate() {
            FolderItem.execute(this@DocumentScanActivity) {
                showRetakeDialog()
            }


        }
    }

    // Rotates the current edited page by -90 degrees, saves it as a new PNG and refreshes all pages.
    inner class RotateAllListener : ConfigRegistry.PhotoBrowseFragment {
        /**
         * Same steps as RotateItemListener, but it reads and writes editedPhoto's list at the
         * pager's current index. Then it refreshes every pager item, not just one.
         */
        override fun rotate() {
            FolderItem.execute(this@DocumentScanActivity) {
                // Without the card copy there is nothing to rotate, so the block ends here.
                if (editedPhoto == null) return@execute
                val editPhoto = editedPhoto

                if (editPhoto!!.pages!!.size > 0) {
                    val editPhoto = editedPhoto
                    val options = BitmapFactory.Options()
                    val photoPath =
                        editPhoto!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]

                    var src =
                        BitmapFactory.decodeFile(photoPath, options)

                    var angle = 0
                    angle = FolderItem.readExifRotation(
                        editedPhoto!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]

                    )

                    if (angle != 0) {
                        src = FolderItem.applyExifRotation(
                            src,
                            angle
                        )
                    }

                    // A null bitmap from decoding or the EXIF step ends the rotation and leaves
                    // editedPhoto unchanged.
                    if (src == null) return@execute

                    src = FolderItem.rotateBitmap(-90, src)
                    if (src == null) return@execute
                    val file = ImageFileUtils.createImageFile(
                        this@DocumentScanActivity,
                        System.currentTimeMillis()
                            .toString() + ".png"
                    )
                    if (!FolderItem.saveBitmap(src, file)) {
                        return@execute
                    }
                    src!!.recycle()
                    // The new PNG's path replaces the page in editedPhoto only; photo keeps the
                    // old path until iv_left_complate copies the list back.
                    editedPhoto!!.pages!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] = file.absolutePath
                    // Rebinds every page, including the thumbnails drawn from the same list.
                    imageAdapter.notifyDataSetChanged()
                }
            }
        }
    }

}
