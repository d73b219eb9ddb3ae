/*
 * Rebuilds the edit data after a confirm. Inside FolderItem.execute, editedPhoto's pages are
 * replaced with a new copy of savedPhoto's pages, or of photo's pages when nothing is saved. The
 * image adapter is then reloaded from that list. editedPhoto must be non-null.
 */
package com.bramerel.preview

import scanapp.widget.view.dialog.HintDialog as ConfirmDialog
import app.core.common.util.FolderItem

/**
 * 确认回调：用已保存（或原始）的图片列表重置编辑数据。
 */
class MergeAction(private val activity: DocumentScanActivity) : ConfirmDialog.OnConfirmListener {
    override fun onConfirm() {
        // 说明：把图片列表复制到编辑数据，并刷新适配器
        FolderItem.execute(activity) {
            if (activity.savedPhoto != null) {
                // 说明：已有保存结果则以其为准
                val photos = ArrayList<String>()
                // Copying into a new list keeps edits to editedPhoto's list out of savedPhoto's
                // list.
                photos.addAll(activity.savedPhoto!!.pages!!)

                activity.editedPhoto!!.pages = photos
            } else {
                val photos = ArrayList<String>()
                // Needs photo to be non-null when nothing is saved; the !! throws otherwise.
                photos.addAll(activity.photo!!.pages!!)
                activity.editedPhoto!!.pages = photos
            }
            // The adapter gets the same list instance as editedPhoto and redraws every item.
            activity.imageAdapter.setData(activity.editedPhoto!!.pages)
            activity.imageAdapter.notifyDataSetChanged()
        }

    }
}
