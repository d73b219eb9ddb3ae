/*
 * Lists the gallery's images and lets the user toggle up to a limit of them, then returns the
 * chosen paths. The paths are loaded once, in initView, from a MediaStore query. The adapter reads
 * both lists directly, and every tap updates the chosen list, rebinds that cell and refreshes the
 * done counter.
 */
package com.bramerel.preview.ui.camera

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.scanner.app.ui.base.BaseActivity
import com.tj.scan.cuteclaw.R
import java.io.File

/**
 * The camera's album picker (request 700): the gallery's pictures from MediaStore, newest first, of
 * which up to "isSelectorqNumber" are chosen; 完成 returns their paths as "paths" with RESULT_OK.
 */
class PhotoPreviewActivity : BaseActivity() {

    private val paths = mutableListOf<String>()
    /**
     * Kept in tap order, and an ArrayList because putStringArrayListExtra needs one.
     */
    private val chosen = ArrayList<String>()
    private var limit = 9

    override fun getLayoutId() = R.layout.activity_photo_preview

    override fun initView(savedInstanceState: Bundle?) {
        limit = intent.getIntExtra("isSelectorqNumber", 9)
        // Asks only for the DATA column, ordered by DATE_ADDED descending; a null cursor leaves
        // the grid empty.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows whose file no longer exists on disk are skipped.
                cursor.getString(0)?.let { if (File(it).exists()) paths.add(it) }
            }
        }
        val list = findViewById<RecyclerView>(R.id.rv_album)
        list.layoutManager = GridLayoutManager(this, 4)
        list.adapter = AlbumAdapter()
        updateDone()
    }

    override fun bindListeners() {
        findViewById<View>(R.id.iv_album_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_album_done).setOnClickListener {
            // With nothing chosen no result is set, so the caller sees a canceled result and keeps
            // what it had.
            if (chosen.isNotEmpty()) {
                setResult(RESULT_OK, Intent().putStringArrayListExtra("paths", chosen))
            }
            finish()
        }
    }

    private fun updateDone() {
        // Shows the chosen count against the limit, e.g. "完成(2/9)".
        findViewById<TextView>(R.id.tv_album_done).text = "完成(${chosen.size}/$limit)"
    }

    private inner class AlbumAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = paths.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, resources.displayMetrics.widthPixels / 4
            )
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setPadding(6, 6, 6, 6)
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView as ImageView
            val path = paths[position]
            Glide.with(image).load(path).into(image)
            // The 6 px padding lets the blue background show as a frame around a chosen picture.
            image.setBackgroundColor(if (path in chosen) 0xFF1E88E5.toInt() else Color.TRANSPARENT)
            image.setOnClickListener {
                // Tapping a chosen picture removes it; tapping another adds it only below the
                // limit, so with 9 of 9 chosen the tap is ignored.
                if (path in chosen) chosen.remove(path) else if (chosen.size < limit) chosen.add(path)
                notifyItemChanged(holder.bindingAdapterPosition)
                updateDone()
            }
        }
    }
}
