package com.bramerel.preview

import scanapp.widget.view.dialog.HintDialog as ConfirmDialog
import app.core.common.util.FolderItem

/**
 * 确认回调：执行后清除忙碌状态。
 */
class ConfirmAction(private val activity: DocumentScanActivity) : ConfirmDialog.OnConfirmListener {
    override fun onConfirm() {
        // Only marks the screen ready (no longer busy); no other state changes.
        FolderItem.execute(activity) { activity.ready = true }
    }
}
