package com.bramerel.preview

import app.common.base.core.ConfirmDialog
import app.util.base.core.TaskUtils

/**
 * 确认回调：执行后清除忙碌状态。
 */
class ConfirmAction(private val activity: DocumentScanActivity) : ConfirmDialog.OnConfirmListener {
    override fun onConfirm() {
        // Only clears the busy flag; no other state changes.
        TaskUtils.runWithBusy(activity) { activity.setBusy(false) }
    }
}
