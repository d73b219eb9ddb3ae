package com.bramerel.preview

import android.widget.ImageView
import app.config.common.core.ConfigRegistry
import app.util.common.core.FolderItem
import app.widget.common.core.InputDialog
import app.widget.common.core.ProgressDialog
import com.bumptech.glide.Glide
import com.scan.model.bean.Photo
import com.tj.scan.cuteclaw.R
import kotlin.concurrent.thread

/**
 * [ConfigRegistry.PhotoActionListener] 的实现之一：
 * 「添加水印」动作逻辑。
 */
class WatermarkListener(
    private val activity: DocumentScanActivity,
) : ConfigRegistry.PhotoActionListener {

    override fun onAddWatermark() {
        FolderItem.checkAndRun(activity) {
            // The dialog is built once and kept on the activity; later calls reuse it.
            if (activity.loadingDialog == null) {
                activity.loadingDialog = InputDialog(activity, "添加水印", "请输入30字以下水印内容")
            }
            // The listener is replaced on every call, so only the latest one handles input.
            activity.loadingDialog!!.setOnInputListener(object : InputDialog.OnInputListener {
                override fun onInput(content: String) {
                    // Empty input removes the watermark: savedPhoto is cleared and the
                    // unwatermarked paths are shown again.
                    if (content.isEmpty()) {
                        // 水印内容为空：清除水印结果，重新显示原图
                        activity.savedPhoto = null
                        if (
                            activity.contentType == 1 &&
                            (
                                activity.cardType.contains("身份证") ||
                                    activity.cardType.contains("户口本(双拼)") ||
                                    activity.cardType.contains("卡证(双拼)")
                                )
                        ) {
                            // The paths are copied so editedPhoto never shares its list with
                            // photo.
                            val arrayList = ArrayList<String>()
                            arrayList.addAll(activity.photo!!.paths!!)
                            activity.editedPhoto = Photo(
                                arrayList,
                                activity.photo!!.type,
                                activity.photo!!.name,
                                activity.cardType ?: "",
                                0,
                                activity.photo!!.time,
                            )
                            // 双拼证件：第一张显示在正面位置，其余显示在反面位置
                            for (index in 0 until activity.editedPhoto!!.paths!!.size) {
                                // Index 0 goes to iv_one and every later index to iv_two, so with
                                // three or more paths the last one stays in iv_two.
                                if (index == 0) {
                                    Glide.with(activity).load(activity.editedPhoto!!.paths!![index])
                                        .into(activity.findViewById<ImageView>(R.id.iv_one))
                                } else {
                                    Glide.with(activity).load(activity.editedPhoto!!.paths!![index])
                                        .into(activity.findViewById<ImageView>(R.id.iv_two))
                                }
                            }
                            activity.photoAdapter.setImages(activity.editedPhoto!!.paths)
                        } else {
                            activity.photoAdapter.setImages(activity.photo!!.paths)
                        }
                    } else {
                        // A separate list keeps the watermark result from changing photo's paths.
                        val copy = ArrayList<String>()
                        copy.addAll(activity.photo!!.paths!!)
                        activity.savedPhoto = Photo(
                            copy,
                            activity.photo!!.type,
                            activity.photo!!.name,
                            activity.cardType ?: "",
                            0,
                            activity.photo!!.time,
                        )
                        activity.savedPhoto?.let { current ->
                            val loadPage = 0
                            if (activity.progressDialog == null) {
                                activity.progressDialog = ProgressDialog(activity)
                            }
                            // The progress dialog is shown and page 0 is selected before the
                            // thread starts; the task gets the same page index.
                            activity.progressDialog!!.show(activity.supportFragmentManager)
                            activity.selectPage(loadPage)
                            // 在后台线程中为图片添加水印
                            thread(block = PhotoLoadTask(current, loadPage, activity, content))
                        }
                    }
                }
            })
            activity.loadingDialog!!.show()
        }
    }
}
