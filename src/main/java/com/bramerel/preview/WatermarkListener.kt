/*
 * Handles the add-watermark action by asking for watermark text and then removing or applying the
 * watermark. An input dialog, kept in the activity's inputDialog and reused, gets a new confirm
 * listener each time. Empty text clears savedPhoto and shows the unwatermarked pages again. Some
 * card types are first copied into editedPhoto and drawn into iv_one and iv_two. Other text copies
 * photo into savedPhoto, shows the loading dialog, sets progress to 0 and starts a background
 * thread running PhotoLoadTask with the text, a shared counter and a ScanStep built from this
 * listener.
 */
package com.bramerel.preview

import android.widget.ImageView
import scan.confirm.core.impl.ConfigRegistry
import app.core.common.util.FolderItem
import app.view.dialog.input.InputDialog
import scanapp.widget.view.dialog.LoadingDialog
import com.bumptech.glide.Glide
import com.bramerel.data.entity.Photo
import com.tj.scan.cuteclaw.R
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * [ConfigRegistry.PhotoActionListener] 的实现之一：
 * 「添加水印」动作逻辑。
 */
class WatermarkListener(
    val activity: DocumentScanActivity,
) : ConfigRegistry.PhotoActionListener {

    override fun onAddWatermark() {
        FolderItem.execute(activity) {
            if (activity.inputDialog == null) {
                activity.inputDialog = InputDialog(activity, "添加水印", "请输入30字以下水印内容")
            }
            // Replacing the listener on every call keeps only one confirm handler, bound to the
            // current content flow.
            activity.inputDialog!!.setOnConfirmListener(object : InputDialog.OnConfirmListener {
                override fun onConfirm(content: String) {
                    // Empty input removes the watermark: savedPhoto is cleared and the
                    // unwatermarked pages are shown again.
                    if (content.isEmpty()) {
                        // 水印内容为空：清除水印结果，重新显示原图
                        activity.savedPhoto = null
                        // cardType is only read when contentType is 1, and then it must be
                        // non-null or the !! throws. A match on any one of the three substrings is
                        // enough.
                        if (
                            activity.contentType == 1 &&
                            (
                                activity.cardType!!.contains("身份证") ||
                                    activity.cardType!!.contains("户口本(双拼)") ||
                                    activity.cardType!!.contains("卡证(双拼)")
                                )
                        ) {
                            // The pages are copied so editedPhoto never shares its list with
                            // photo.
                            val arrayList = ArrayList<String>()
                            arrayList.addAll(activity.photo!!.pages!!)
                            // editedPhoto keeps photo's type, name and time, uses cardType or an
                            // empty string, and passes 0 as the fifth argument.
                            activity.editedPhoto = Photo(
                                arrayList,
                                activity.photo!!.type,
                                activity.photo!!.name,
                                activity.cardType ?: "",
                                0,
                                activity.photo!!.time,
                            )
                            // 双拼证件：第一张显示在正面位置，其余显示在反面位置
                            for (index in 0 until activity.editedPhoto!!.pages!!.size) {
                                // Index 0 goes to iv_one and every later index to iv_two, so with
                                // three or more pages the last one stays in iv_two.
                                if (index == 0) {
                                    // For two pages, page 0 loads into iv_one and page 1 into
                                    // iv_two. For a single page, iv_two is not touched here.
                                    Glide.with(activity).load(activity.editedPhoto!!.pages!![index])
                                        .into(activity.findViewById<ImageView>(R.id.iv_one))
                                } else {
                                    Glide.with(activity).load(activity.editedPhoto!!.pages!![index])
                                        .into(activity.findViewById<ImageView>(R.id.iv_two))
                                }
                            }
                            // The adapter is given the copied list, so its contents match photo's
                            // pages but the list object is separate.
                            activity.imageAdapter.setData(activity.editedPhoto!!.pages)
                        } else {
                            // Every other type hands photo's own pages list straight to the
                            // adapter, with no copy made.
                            activity.imageAdapter.setData(activity.photo!!.pages)
                        }
                    } else {
                        // A separate list keeps the watermark result from changing photo's pages.
                        val copy = ArrayList<String>()
                        copy.addAll(activity.photo!!.pages!!)
                        // Built with the same fields as editedPhoto. Only the list copy is held
                        // here, ready for the watermark task.
                        activity.savedPhoto = Photo(
                            copy,
                            activity.photo!!.type,
                            activity.photo!!.name,
                            activity.cardType ?: "",
                            0,
                            activity.photo!!.time,
                        )
                        // savedPhoto was just assigned a non-null Photo, so this block runs with
                        // current being that new Photo.
                        activity.savedPhoto?.let { current ->
                            val loadPage = 0
                            // The loading dialog is created once and reused by later watermark
                            // runs.
                            if (activity.loadingDialog == null) {
                                activity.loadingDialog = LoadingDialog(activity)
                            }
                            // The progress dialog is shown and page 0 is selected before the
                            // thread starts; the task counts on from the same value.
                            activity.loadingDialog!!.show(activity.supportFragmentManager)
                            // The progress is set to the same value that seeds the task's counter,
                            // so the display and the task begin at the same page.
                            activity.updateProgress(loadPage)
                            // 在后台线程中为图片添加水印
                            thread(block = PhotoLoadTask(current, Ref.IntRef().apply { element = loadPage }, ScanStep(this@WatermarkListener), content))
                        }
                    }
                }
            })
            // The dialog is shown only after the new listener is set, so a confirm always reaches
            // this call's handler.
            activity.inputDialog!!.show()
        }
    }
}
