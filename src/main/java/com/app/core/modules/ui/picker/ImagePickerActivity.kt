/*
 * Shows the device's stored images in a four-column grid and lets the user pick one to send to an
 * editing screen, or take a new photo first. loadImages fills imageList from MediaStore, newest
 * first, behind a placeholder at position 0, and the adapter renders that shared list. Taps update
 * selectedMap and selectedPaths together, keeping at most one entry, and the confirm button passes
 * the first selected path onward. Photos returned by the camera screen are registered with the
 * media store, the gallery is reloaded after a delay, and position 1 is marked selected.
 */
package com.app.core.modules.ui.picker

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scanner.app.ui.base.BaseActivity
import com.app.core.modules.ui.display.ImageEditActivity
import app.util.core.main.TitleBarHelper
import app.util.core.main.ConfigRegistry
import app.common.core.util.ToastUtil
import com.permission.request.ext.cameraPermissions
import com.permission.request.ext.requestPermissionsAndRun
import com.permission.request.ext.runWithPermission
import com.tj.scan.cuteclaw.R

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.greenrobot.eventbus.EventBus

import com.bramerel.preview.ui.camera.PhotoPickerActivity

class ImagePickerActivity : BaseActivity() {
    var adapter: ImagePickerAdapter? = null
        private set
    var cameraToGallery = false
        private set
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Request code for the camera screen; onActivityResult accepts a captured path only when the
     * result carries this code together with RESULT_OK.
     */
    private val requestCode = 1

    /**
     * Read from the launching intent in initView and defaults to 1; openEditor only proceeds for
     * the values it lists.
     */
    private var fromStatus = 1

    private val imageList: MutableList<ViewContainer> = mutableListOf()
    /**
     * Keyed by adapter position; every selection path clears it first, so it holds at most one
     * true entry.
     */
    val selectedMap = mutableMapOf<Int, Boolean>()
    private val cachedPaths = mutableListOf<String>()
    /**
     * Kept in step with selectedMap; openEditor reads only index 0.
     */
    val selectedPaths = mutableListOf<String>()


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            data?.let{
                val path = it.getStringExtra("imageUri")
                path?.let{ takePhotoPath ->
                    if (Build.MANUFACTURER.uppercase(Locale.getDefault()) != "OPPO" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (Build.MANUFACTURER.uppercase(Locale.getDefault()) != "XIAOMI" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            try {
                                val contentValues = ContentValues()
                                contentValues.put(MediaStore.Images.Media.DATA, takePhotoPath)
                                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                                contentResolver.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    contentValues
                                )
                            } catch (_: Exception) {
                            }
                        }
                    }

                    //更新相册
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$takePhotoPath")
                        )
                    )
                    // 延迟刷新相册
                    Handler().postDelayed({ loadImages(this@ImagePickerActivity) }, 1000)

                    // 刷新 Adapter
                    adapter?.refresh()

                    // 清空已选状态
                    selectedMap.clear()
                    // The old selection is dropped so the new photo becomes the single selection.
                    cachedPaths.clear()
                    selectedPaths.clear()

                    // 将拍照图片作为选中项
                    selectedMap[1] = true
                    // Position 1 is the first slot after the placeholder at 0; the selection is
                    // set now, while the list reload posted above runs about one second later.
                    selectedPaths.add(takePhotoPath)
                    adapter?.setItemSelected(1, true)

                    // 更新按钮文字
                    val tvSure = findViewCached(R.id.tv_sure) as TextView
                    tvSure.text = "下一步"

                    adapter?.notifyItemChanged(1)
                }
            }
        }
        // Result of the all-files-access settings screen; on Android R and later the camera opens
        // only if that access was granted, otherwise a toast is shown and the method returns.
        if (requestCode == 1001) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if (!Environment.isExternalStorageManager()) {
                    ToastUtil.show("无法使用文件权限")
                    return
                }
            }
            val intent = Intent(this, PhotoPickerActivity::class.java).apply {
                putExtra("isTake", true)
            }
            startActivityForResult(intent, this.requestCode)
        }
    }

    /**
     * Rebuilds imageList from the MediaStore image table and returns the accepted paths in query
     * order; returns null when the query gives no cursor or no rows, leaving imageList empty.
     */
    fun loadImages(context: Context): List<String>? {
        imageList.clear()
        val imagePaths: MutableList<String> = ArrayList()
        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)

        if (cursor == null || cursor.count == 0) {
            cursor?.close()
            return null
        }

        while (cursor.moveToNext()) {
            val path =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Takes the text after the last dot, so "/a/IMG.JPG" gives "jpg"; a path with no dot
            // yields the whole lowercased path and fails the check below.
            val extensionName = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase(Locale.getDefault())
            if (!extensionName.equals("jpg") && !extensionName.equals("png") && !extensionName.equals("jpeg") && !extensionName.equals(
                    "bmp"
                )) {
                continue
            }
            // Rows whose file no longer exists on disk are skipped.
            if (File(path).exists()) {
                imagePaths.add(path)
            }
        }
        cursor.close()

        // Reversed so the last rows of the query appear first in the grid.
        imagePaths.reversed().forEach { imageUrl ->
            val viewContainer = ViewContainer(imageUrl, 1)
            imageList.add(viewContainer)
        }
        // 列表首位的占位项
        val viewContainer = ViewContainer("", 4)
        // Inserted at index 0 after the images are added, so every real image sits at position 1
        // or later.
        imageList.add(0,viewContainer)

        adapter?.notifyDataSetChanged()

        return imagePaths
    }

    /**
     * Needs at least one selected path; for fromStatus values not listed, nothing happens and no
     * message is shown.
     */
    fun openEditor() {
        if (selectedPaths.size > 0) {
            if(fromStatus == 2
                || fromStatus == 3
                || fromStatus == 6
                || fromStatus == 11
                || fromStatus == 20
                || fromStatus == 21
                || fromStatus == 23
                || fromStatus == 24
                || fromStatus == 25
                || fromStatus == 26)
            {
                val intent = Intent(this, ImageEditActivity::class.java).apply {
                    putExtra("from_statu", fromStatus)
                    putExtra("imageUri", selectedPaths[0])
                }
                startActivity(intent)
                finish()
                // The event is posted after finish, and only when the picker was opened with
                // isCameraToGallery set.
                if (cameraToGallery) {
                    EventBus.getDefault().post("111")
                }
            }
        } else {
            ToastUtil.show("未选择照片")
        }
    }

    /**
     * The captured path comes back through onActivityResult under requestCode.
     */
    fun openCamera() {
        // Launch Camera
        val intent = Intent(this, PhotoPickerActivity::class.java).apply {
            putExtra("isTake", true)
        }
        startActivityForResult(intent, requestCode)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rootLayout = findViewCached(R.id.rl) as LinearLayout
        TitleBarHelper.setupTitleBar(this, rootLayout)
        TitleBarHelper.setupWindow(this)

        // fromStatus is also passed to the adapter below, so it has to be read before the adapter
        // is built.
        fromStatus = intent.getIntExtra("from_statu", 1)
        intent.getStringExtra("again")
        cameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        // 初始化GridLayoutManager，设置每行4列
        val layoutManager =
            GridLayoutManager(this, 4)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        (findViewCached(R.id.rv) as RecyclerView).layoutManager = layoutManager

        // 关闭Item动画
        (findViewCached(R.id.rv) as RecyclerView).itemAnimator = null
        adapter = ImagePickerAdapter(this, imageList, fromStatus)
        (findViewCached(R.id.rv) as RecyclerView).adapter = adapter

        // Runs after the adapter is attached so that notifyDataSetChanged reaches the grid.
        loadImages(this@ImagePickerActivity)
        if (adapter != null) {
            // In the four-column grid, items of view type 2 span three columns and all others one.
            adapter?.setGridSpanSizeLookup { _, viewType, _ -> if (viewType == 2) 3 else 1 }
            adapter?.setOnItemChildClickListener { baseQuickAdapter, view, position ->
                val bean = baseQuickAdapter.data[position] as ViewContainer
                when (view.id) {
                    // Both branches ask for camera permissions with request code 2 before opening
                    // the camera; the camera-to-gallery case also posts an event first.
                    R.id.iv_add -> {
                        if (cameraToGallery) {
                            EventBus.getDefault().post("111")
                            requestPermissionsAndRun(cameraPermissions(), 2) {
                                openCamera()
                            }
                        } else {
                            requestPermissionsAndRun(cameraPermissions(), 2) {
                                openCamera()
                            }
                        }
                    }
                    R.id.item_view -> {
                        // 点击选框，切换单个状态
                        if (selectedMap.containsKey(position)) {
                            selectedMap.clear()
                            adapter?.refresh()
                            selectedPaths.clear()
                            baseQuickAdapter.notifyItemChanged(position)
                        } else {
                            selectedMap.clear()
                            adapter?.refresh()
                            selectedPaths.clear()

                            selectedMap[position] = true
                            selectedPaths.add(bean.url)
                            adapter?.setItemSelected(position, true)
                            baseQuickAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    override fun bindListeners() {
        (findViewCached(R.id.iv_close) as ImageView).setOnClickListener {
            finish()
        }
        // The confirm button reaches openEditor only through runWithPermission.
        ConfigRegistry.bindClick(findViewCached(R.id.tv_sure) as TextView, object : ConfigRegistry.OnClick {
            override fun run() {
                // 确认按钮点击事件
                this@ImagePickerActivity.runWithPermission {
                    openEditor()
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_image_picker

    /**
     * Looks a view up once per id and returns the cached instance afterwards; the map is created
     * on first use.
     */
    fun findViewCached(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        return viewCache!!.getOrPut(id) {
            findViewById(id)
        }
    }
}
