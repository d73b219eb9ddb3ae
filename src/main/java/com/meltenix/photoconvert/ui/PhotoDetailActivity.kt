/*
 * Shows the pages of the passed Photo and carries out the save and rename actions for the header's
 * picker sheet. Both saves write into a folder named after the app under a public storage
 * directory, named after the document or the current time. A save needing all-files access is
 * retried by request code once that page returns. A rename updates the screen at once, then loads
 * the stored record by recordId and writes the new name into whichever entry of that record, or of
 * its nested child JSON, has the document's time.
 */
package com.meltenix.photoconvert.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.core.util.ToastUtil
import app.cookie.core.util.checkStorageOrRun
import app.data.db.entity.FileEntry
import com.bramerel.data.entity.Photo
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.scanner.app.ui.base.BaseActivity
import com.tj.scan.cuteclaw.R
import com.zenrefen.orkajs.wkaks.CardRecognitionViewModel
import common.core.util.tools.SpHelper
import core.view.header.layout.HeaderView
import core.widget.dialog.photo.PhotoPicker
import java.io.File

/**
 * A saved document: its pages, and from the header's "more" the [PhotoPicker] sheet (save as PDF,
 * save images to the gallery, share, rename). Reads the "photos" extra and the stored record's
 * "id" (the top-level record that holds the document).
 */
class PhotoDetailActivity : BaseActivity() {

    private var current: Photo? = null
    private var picker: PhotoPicker? = null
    /**
     * Stays 0 when no "id" extra was passed.
     */
    private var recordId = 0
    /**
     * Created on first use, which only a rename triggers.
     */
    private val viewModel by lazy { ViewModelProvider(this)[CardRecognitionViewModel::class.java] }

    override fun getLayoutId() = R.layout.activity_photo_detail

    override fun initView(savedInstanceState: Bundle?) {
        current = intent.getParcelableExtra("photos")
        recordId = intent.getIntExtra("id", 0)
        findViewById<HeaderView>(R.id.header_view).setTitle(current?.name)
        // With no Photo or no pages the list is empty.
        val pages = current?.pages.orEmpty()
        findViewById<RecyclerView>(R.id.rv_pages).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = pages.size
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                        // Full width with wrap-content height, plus adjustViewBounds, keeps each
                        // page's aspect ratio.
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        adjustViewBounds = true
                    }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    Glide.with(holder.itemView).load(File(pages[position])).into(holder.itemView as ImageView)
                }
            }
        }
    }

    override fun bindListeners() {
        // Header clicks go to PickerClickListener, which is given this activity.
        findViewById<HeaderView>(R.id.header_view).setClickCallback(PickerClickListener(this))
    }

    /** Back from the all-files access page: the save asked for with that request code runs if access is now held. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001 -> checkStorageOrRun { savePdfFor() }
            1002 -> checkStorageOrRun { saveImagesFor() }
        }
    }

    fun getPhoto(): Photo? = current

    fun setFileType(picker: PhotoPicker) {
        // Kept so the sheet can be fetched again through getFileType.
        this.picker = picker
    }

    fun getFileType(): PhotoPicker? = picker

    /** Writes Documents/<app>/<name>.pdf, one page per picture at the picture's size. */
    fun savePdfFor() {
        val pdf = PdfDocument()
        // Page numbers come from the list index, so a path that cannot be decoded is skipped and
        // leaves a gap, e.g. pages 1 and 3.
        current?.pages.orEmpty().forEachIndexed { i, path ->
            val bitmap = BitmapFactory.decodeFile(path) ?: return@forEachIndexed
            // The page is the bitmap's pixel size, e.g. a 1200×1600 picture gives a 1200×1600
            // page.
            val page = pdf.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, i + 1).create())
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            pdf.finishPage(page)
            // Safe to recycle here because finishPage has already drawn the page.
            bitmap.recycle()
        }
        val file = File(outDir(Environment.DIRECTORY_DOCUMENTS), "${fileName()}.pdf")
        // An existing file with the same name is overwritten.
        file.outputStream().use { pdf.writeTo(it) }
        pdf.close()
        // The scan makes the new file visible to other apps through the media store.
        MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), null, null)
        ToastUtil.show("已保存到 ${file.absolutePath}")
    }

    /** Copies every picture into Pictures/<app>/ and has the gallery scan them. */
    fun saveImagesFor() {
        val dir = outDir(Environment.DIRECTORY_PICTURES)
        // Missing sources are skipped. Copies overwrite, are named <name>_<index+1>, and keep the
        // source extension or use jpg, e.g. "Scan_2.png".
        val saved = current?.pages.orEmpty().mapIndexedNotNull { i, path ->
            val source = File(path)
            if (!source.exists()) null
            else source.copyTo(File(dir, "${fileName()}_${i + 1}.${source.extension.ifEmpty { "jpg" }}"), true).absolutePath
        }
        MediaScannerConnection.scanFile(this, saved.toTypedArray(), null, null)
        // The count is the number of copies made, not the number of pages.
        ToastUtil.show("已保存${saved.size}张图片到相册")
    }

    /** Renames the document and stores the name in its record (or in the record's child JSON). */
    fun renamePhotoFor(content: String) {
        val photo = current ?: return
        photo.name = content
        findViewById<HeaderView>(R.id.header_view).setTitle(content)
        // The record arrives through queryLiveData, so the name is written into it in the
        // observer.
        viewModel.query(recordId)
        viewModel.queryLiveData.observe(this) { record ->
            if (record != null && renameIn(record, photo.time, content)) {
                viewModel.update(record, "rename_file")
                SpHelper.put("isrefresh", true)
            }
        }
    }

    /** Renames the document of [time] in [entry] or, at any depth, in its children. */
    private fun renameIn(entry: FileEntry, time: Long, name: String): Boolean {
        // The document is found by its time: the first non-folder entry whose time matches is
        // renamed.
        if (!entry.isFolder && entry.time == time) {
            entry.name = name
            return true
        }
        val json = entry.childJson
        if (json.isNullOrEmpty()) return false
        val children: List<FileEntry> = Gson().fromJson(json, FileListToken().type)
        // none stops at the first child that reports a rename, so at most one match is renamed.
        if (children.none { renameIn(it, time, name) }) return false
        // Re-serialised so the change nested in a child reaches this entry's JSON; each level of
        // the recursion rewrites its own.
        entry.childJson = Gson().toJson(children)
        return true
    }

    /**
     * mkdirs creates the app folder under the public directory when it is missing.
     */
    private fun outDir(type: String) =
        File(Environment.getExternalStoragePublicDirectory(type), getString(R.string.app_name)).apply { mkdirs() }

    /**
     * A null or empty name falls back to the current time in milliseconds.
     */
    private fun fileName() = current?.name?.takeIf { it.isNotEmpty() } ?: System.currentTimeMillis().toString()
}
