/*
 * Turns each compressed page file into a bitmap with its EXIF rotation corrected, then hands it to
 * the scan activity reached through the task's parent chain. For doc type 1 whose title contains
 * one of three fixed substrings, it also shows the page in one of two preview views and rebuilds
 * the activity's edited photo from the current pages. When the callback for the last page index
 * runs, it also posts PhotoFileDisplay. Each page that decodes to a bitmap increments the task's
 * shared counter and posts PhotoFileUpdate to the UI thread.
 */
package com.bramerel.preview

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bramerel.data.entity.Photo
import com.tj.scan.cuteclaw.R
import app.core.common.util.FolderItem
import imagecompress.engine.api.ImageFileListener
import java.io.File
import java.util.ArrayList

/**
 * Each instance serves one page, and index picks both the page in the current photo and its
 * preview view.
 */
class PhotoFileCallback(
    val task: PhotoLoadTask,
    val index: Int
) : ImageFileListener {
    override fun onImageFile(file: File) {
        val option = BitmapFactory.Options()
        // The rotation is read from the same path before decoding, and a nonzero angle is applied
        // to the decoded bitmap below.
        val degree = FolderItem.readExifRotation(file.absolutePath)
        var bitmap = BitmapFactory.decodeFile(
            file.absolutePath,
            option
        )
        if (degree != 0) {
            bitmap = FolderItem.applyExifRotation(bitmap, degree)
        }
        // If decoding returns null, every later step is skipped, including the counter increment
        // and the UI posts.
        bitmap?.let {
            DocumentScanActivity.addPhoto(task.parent.outer.owner.activity, it, task.content, index)
            if (DocumentScanActivity.docType(task.parent.outer.owner.activity) == 1) {
                if (("\u8eab\u4efd\u8bc1" in DocumentScanActivity.docTitle(task.parent.outer.owner.activity)) || ("\u6237\u53e3\u672c(\u53cc\u62fc)" in DocumentScanActivity.docTitle(
                        task.parent.outer.owner.activity
                    )) || ("\u5361\u8bc1(\u53cc\u62fc)" in DocumentScanActivity.docTitle(task.parent.outer.owner.activity))
                ) {
                    // Index 0 goes to iv_one and any other index to iv_two, so with three pages,
                    // index 2 replaces what index 1 showed.
                    if (index == 0) {
                        Glide.with(task.parent.outer.owner.activity)
                            .load(DocumentScanActivity.currentPhoto(task.parent.outer.owner.activity)!!.pages!![index])
                            .into(task.parent.outer.owner.activity.findViewById<ImageView>(R.id.iv_one))
                    } else {
                        Glide.with(task.parent.outer.owner.activity)
                            .load(DocumentScanActivity.currentPhoto(task.parent.outer.owner.activity)!!.pages!![index])
                            .into(task.parent.outer.owner.activity.findViewById<ImageView>(R.id.iv_two))
                    }
                    // Copying into a new list keeps the edited Photo from sharing the current
                    // photo's page list.
                    val pages: MutableList<String> = ArrayList<String>()
                    pages.addAll(DocumentScanActivity.currentPhoto(task.parent.outer.owner.activity)!!.pages!!)
                    DocumentScanActivity.setEditedPhoto(
                        task.parent.outer.owner.activity, Photo(
                            pages,
                            DocumentScanActivity.currentPhoto(task.parent.outer.owner.activity)!!.type,
                            DocumentScanActivity.currentPhoto(task.parent.outer.owner.activity)!!.name,
                            DocumentScanActivity.docTitle(task.parent.outer.owner.activity) ?: "",
                            0,
                            DocumentScanActivity.currentPhoto(task.parent.outer.owner.activity)!!.time
                        )
                    )
                    // Only the callback for the last page index posts PhotoFileDisplay.
                    if (index == task.photo.pages!!.size - 1) {
                        task.parent.outer.owner.activity.runOnUiThread(
                            PhotoFileDisplay(
                                this
                            )
                        )
                    }
                }
            }
            // All callbacks of one task share this Ref.IntRef, and it is incremented before
            // PhotoFileUpdate is posted.
            task.counter.element++
            task.parent.outer.owner.activity.runOnUiThread(PhotoFileUpdate(this))
        }
    }

    override fun onStart() {
        //do nothing
    }

    /**
     * A failed compression leaves the counter and views untouched for that page.
     */
    override fun onLoadError(e: Throwable) {
        //do nothing
    }
}
