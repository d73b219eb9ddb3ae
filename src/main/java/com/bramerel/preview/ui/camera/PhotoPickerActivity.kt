package com.bramerel.preview.ui.camera

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.android.material.tabs.TabLayout
import com.bramerel.preview.ui.base.BaseViewModelActivity
import com.tj.scan.cuteclaw.R
import com.view.grid.widget.PhotoGridView
import common.ui.browse.fragment.PhotoBrowser
import common.util.picker.ext.getDefaultConfig
import common.util.picker.ext.openPicker
import common.util.picker.ext.runWithActivity
import java.io.File

class PhotoPickerActivity : BaseViewModelActivity() {
    class ToggleClickListener(private val activity: PhotoPickerActivity) : View.OnClickListener {
        override // android.view.View.OnClickListener
        fun onClick(v: View?) {
            runWithActivity(activity) {
                if (activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                    activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492882)
                    activity.findViewById<PhotoGridView>(R.id.gridview).visibility = 8
                } else {
                    activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492881)
                    activity.findViewById<PhotoGridView>(R.id.gridview).visibility = 0
                }
                // The selected flag flips after the icon and grid are set, so a selected toggle
                // hides the grid and the next click shows it again.
                activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = !activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
            }
        }
    }

    public class CameraLaunchCallback(private val activity: PhotoPickerActivity) : PhotoBrowser.PhotoBrowseFragment {
        override fun onGranted() {
            activity.openPicker(getDefaultConfig(), 5) {
                runWithActivity(activity) {
                    // The preview's result comes back to onActivityResult under request code 700.
                    activity.startActivityForResult(
                        Intent(
                            activity,
                            PhotoPreviewActivity::class.java
                        )
                            .putExtra("isagin", activity.isAgain)
                            .putExtra("cardType", activity.cardType)
                            .putExtra("contentType", activity.contentType)
                            .putExtra("isSelectorqNumber", activity.selectorNumber), 700
                    )
                }
            }
        }
    }

    object ImageInfoAnalyzer : ImageAnalysis.Analyzer {
        override // androidx.camera.core.ImageAnalysis.Analyzer
        fun analyze(image: ImageProxy) {
            image.imageInfo.베冇베베ゐん冇冇()
        }
    }

    class PickerResultRunnable(private val activity: PhotoPickerActivity, private val file: File) : Runnable {
        override // java.lang.Runnable
        fun run() {
            activity.imageList.add(file.absolutePath)
            // && binds tighter than ||, so single-shot mode finishes on the first image whatever
            // the count; otherwise the batch ends only when imageList reaches maxCount.
            if (activity.imageList != null && activity.imageList.size == activity.maxCount || activity.findViewById<TextView>(R.id.rb_take_single).isSelected) {
                // These three card types are two-sided, so they need a front and a back image.
                if (activity.cardType.contains("身份证") || activity.cardType.contains("户口本(双拼)") || activity.cardType.contains("卡证(双拼)")) {
                    // Both sides are present, so the reload runs through runWithActivity; any
                    // other count reloads directly.
                    if (activity.imageList.size == 2) {
                        runWithActivity(activity) {
                            activity.reloadPhotos()
                        }
                    } else {
                        activity.reloadPhotos()
                    }
                } else {
                    activity.reloadPhotos()
                }
                // For contentType 1, hide the single/multi switch and the function tabs once
                // capture is done.
                if (activity.contentType == 1) {
                    activity.findViewById<LinearLayout>(R.id.rg_single_more).visibility = 8
                    activity.findViewById<TabLayout>(R.id.tab_function).visibility = 8
                }
            } else {
                // The batch is not complete: switch to multi-shot UI (0 is View.VISIBLE, 8 is
                // View.GONE).
                activity.findViewById<TextView>(R.id.tv_take_more_tip).visibility = 0
                activity.findViewById<TextView>(R.id.rb_take_single).visibility = 8
                activity.findViewById<RadioButton>(R.id.rb_take_more).visibility = 8
                activity.findViewById<FrameLayout>(R.id.fy_more).visibility = 0
                if (activity.contentType == 1) {
                    activity.findViewById<TextView>(R.id.album_button_one).visibility = 8
                    activity.findViewById<LinearLayout>(R.id.rg_single_more).visibility = 0
                    // Reset the counter to "0/2" and hide it; only the card-pair branch below
                    // shows it again.
                    activity.findViewById<TextView>(R.id.tv_number).setText("0/2")
                    activity.findViewById<TextView>(R.id.tv_number).visibility = 8
                    // A two-sided card with both sides taken is complete even though imageList is
                    // below maxCount.
                    if ((activity.cardType.contains("身份证") || activity.cardType.contains("户口本(双拼)") || activity.cardType.contains("卡证(双拼)")) && activity.imageList.size == 2) {
                        runWithActivity(activity) { activity.reloadPhotos() }
                    } else if (activity.cardType.contains("身份证") && activity.imageList.size == 1) {
                        activity.findViewById<ImageView>(R.id.iv_market).setImageResource(2131492893)
                    } else if (activity.cardType.contains("户口本(双拼)") && activity.imageList.size == 1) {
                        activity.findViewById<ImageView>(R.id.iv_market).setImageResource(2131492919)
                    } else if (activity.cardType.contains("卡证(双拼)") && activity.imageList.size == 1) {
                        // After the first side of a card pair, show the counter as "1/2".
                        activity.findViewById<TextView>(R.id.tv_number).visibility = 0
                        activity.findViewById<TextView>(R.id.tv_number).setText("1/2")
                    }
                }
                activity.updateBottomBar()
            }
        }
    }
}
