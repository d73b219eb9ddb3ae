/*
 * Inside the block passed to confirm, a click shows a retake dialog kept on the activity, and
 * confirming it opens PhotoPickerActivity for a result. When a photo is loaded, the current pager
 * page is stored in activity.currentIndex first.
 */
package com.bramerel.preview

import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.core.common.util.FolderItem.execute as confirm
import scanapp.widget.view.dialog.HintDialog
import com.bramerel.preview.ui.camera.PhotoPickerActivity
import com.tj.scan.cuteclaw.R

class RetakeClickListener(private val activity: DocumentScanActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        confirm(activity) {
            if (activity.retakeDialog == null) {
                // The dialog is built only once and stored on the activity, so later clicks reuse
                // the same instance.
                activity.retakeDialog = HintDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
            }
            // The listener is set again on every click, replacing the one from the previous click.
            activity.retakeDialog!!.setOnConfirm(object : HintDialog.OnConfirmListener {
                override fun onConfirm() {
                    if (activity.photo != null) {
                        // The page to replace is kept only when a photo is loaded; the camera opens either
                        // way.
                        activity.currentIndex = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                    }
                    val intent = Intent(activity, PhotoPickerActivity::class.java)
                    intent.putExtra("contentType", activity.contentType)
                            .putExtra("isagin", 1)
                            .putExtra("isSelectorqNumber", 1)
                            .putExtra("cardType", activity.cardType)
                    // The picker's result returns to the activity's onActivityResult under request
                    // code 600.
                    activity.startActivityForResult(intent, 600)
                }
            })
            activity.retakeDialog!!.show()
            // Title and message are written after show on every click, including when the dialog
            // is reused.
            activity.retakeDialog!!.setTitle("重拍替换")
            activity.retakeDialog!!.setMessage("重拍替换将删除当前图片，确定重拍吗？")
        }
    }
}
