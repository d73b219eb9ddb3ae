/*
 * Asks the user to confirm a retake, then opens PhotoPickerActivity for a result. The dialog is
 * created once, kept in the activity's retakeDialog and reused on later calls, while its confirm
 * listener is replaced on each call. On confirm, when a photo is loaded, the page shown in
 * imgs_viewpager is first saved to currentIndex, and only then is the picker started with request
 * code 600.
 */
package com.bramerel.preview

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import scanapp.widget.view.dialog.HintDialog as ConfirmDialog
import com.bramerel.preview.ui.camera.PhotoPickerActivity
import com.tj.scan.cuteclaw.R
import com.bramerel.preview.DocumentScanActivity.RotateDispatcher

/**
 * 「重拍替换」动作：弹出确认框，确认后重新进入选图页面。
 */
class RetakeDialogAction(
    private val dispatcher: RotateDispatcher,
) : () -> Unit {

    override fun invoke() {
        showRetakeDialog()
    }

    fun showRetakeDialog() {
        val activity = dispatcher.activity
        if (activity.retakeDialog == null) {
            activity.retakeDialog = ConfirmDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
        }
        // Setting the listener on every call means a reused dialog acts on the activity's values
        // read at confirm time, not at creation.
        activity.retakeDialog!!.setOnConfirm(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                if (activity.photo != null) {
                    val viewPager2 = activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
                    activity.currentIndex = viewPager2.currentItem
                }
                val intent = Intent(activity, PhotoPickerActivity::class.java)
                // contentType and cardType are passed through from the activity, while isagin and
                // isSelectorqNumber are always sent as 1.
                intent.putExtra("contentType", activity.contentType)
                    .putExtra("isagin", 1)
                    .putExtra("isSelectorqNumber", 1)
                    .putExtra("cardType", activity.cardType)
                // Request code 600 marks this result when PhotoPickerActivity returns.
                activity.startActivityForResult(intent, 600)
            }
        })
        activity.retakeDialog!!.show()
        // Title and message are set again after show, so a reused dialog shows the same text as a
        // newly built one.
        activity.retakeDialog!!.setTitle("重拍替换")
        activity.retakeDialog!!.setMessage("重拍替换将删除当前图片，确定重拍吗？")
    }
}
