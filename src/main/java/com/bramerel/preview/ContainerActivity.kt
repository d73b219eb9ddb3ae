/*
 * Loads one page of the passed Photo, writes the typed text onto an upright copy of it, saves that
 * copy as a new PNG and returns it to the caller. Any failure ends either with a toast and the
 * screen left open, or with the screen closed and no result set.
 */
package com.bramerel.preview

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.common.core.util.ToastUtil
import app.cookie.core.util.addWatermark
import app.core.common.util.FolderItem
import app.data.common.util.file.ImageFileUtils
import com.bramerel.data.entity.Photo
import com.bumptech.glide.Glide
import com.scanner.app.ui.base.BaseActivity
import com.tj.scan.cuteclaw.R

/**
 * The watermark screen: shows page "index" of the "photos" Photo; 确定 marks it with the typed text
 * and returns result 601 with a one-page Photo holding the marked copy.
 */
class ContainerActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_container

    override fun initView(savedInstanceState: Bundle?) {
        val photo: Photo? = intent.getParcelableExtra("photos")
        // getOrNull makes an out-of-range index give a null page, so no image is shown and
        // confirming only toasts.
        val page = photo?.pages?.getOrNull(intent.getIntExtra("index", 0))
        page?.let { Glide.with(this).load(it).into(findViewById<ImageView>(R.id.iv_watermark_page)) }
        findViewById<TextView>(R.id.tv_watermark_cancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_watermark_sure).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_watermark).text.toString()
            if (photo == null || page == null || text.isEmpty()) {
                ToastUtil.show("请输入水印内容")
                return@setOnClickListener
            }
            // Applies the EXIF rotation before marking, so the watermark lands on the upright
            // picture; if the file cannot be decoded, the click does nothing and the screen stays
            // open.
            val bitmap = FolderItem.applyExifRotation(BitmapFactory.decodeFile(page), FolderItem.readExifRotation(page))
                ?: return@setOnClickListener
            val marked = addWatermark(this, bitmap, text)
            val file = ImageFileUtils.createImageFile(this, "${System.currentTimeMillis()}.png")
            // Only a successful save sets result 601; otherwise the screen finishes with the
            // default canceled result.
            if (FolderItem.saveBitmap(marked, file)) {
                val result = Photo(mutableListOf(file.absolutePath), photo.type, photo.name, photo.content, photo.level, photo.time)
                setResult(601, Intent().putExtra("photos", result))
            }
            // Recycled after saving, since nothing else holds this bitmap.
            marked.recycle()
            finish()
        }
    }
}
