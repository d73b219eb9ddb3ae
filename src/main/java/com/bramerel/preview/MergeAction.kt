package com.bramerel.preview

import app.common.base.core.ConfirmDialog
import app.util.base.core.TaskUtils

/**
 * 确认回调：用已保存（或原始）的图片列表重置编辑数据。
 */
class MergeAction(private val activity: DocumentScanActivity) : ConfirmDialog.OnConfirmListener {
    override fun onConfirm() {
        // 说明：把图片列表复制到编辑数据，并刷新适配器
        TaskUtils.runWithBusy(activity) {
            if (activity.savedPhoto() != null) {
                // 说明：已有保存结果则以其为准
                val photos = ArrayList<String>()
                photos.addAll(activity.savedPhoto()!!.images)

                activity.getEditedPhoto()!!.images = photos
            } else {
                val photos = ArrayList<String>()
                // Needs getPhoto() to be non-null when nothing is saved; the !! throws otherwise.
                photos.addAll(activity.getPhoto()!!.images)
                activity.getEditedPhoto()!!.images = photos
            }
            activity.mergeAdapter().setData(activity.getEditedPhoto()!!.images)
            activity.notifyChanged()
        }

    }
}
