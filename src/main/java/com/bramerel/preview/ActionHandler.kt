/*
 * Routes popup menu values to the scan activity: 0 clears the selection, 1 saves, 7 and 8 move the
 * image pager forward one page, and 3 moves it back one. Saving has two paths. In edit mode it
 * hands the photo straight back to the caller. Otherwise it builds a FileEntry, passes it to the
 * repository, and finishes only once the repository's saveResult reports "save_insert". Both paths
 * put savedPhoto ahead of photo in the returned data, and they share the activity's loadingDialog
 * field.
 */
package com.bramerel.preview

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import common.core.util.tools.SpHelper as PrefsStore
import app.data.db.entity.FileEntry
import scanapp.widget.view.dialog.LoadingDialog
import app.ui.base.core.MenuPopup
import com.google.gson.Gson
import com.tj.scan.cuteclaw.R

/**
 * 菜单项回调：处理重置、保存与翻页。
 * 说明：保存时需要根据 mode 返回不同结果。
 */
class ActionHandler(
    private val activity: DocumentScanActivity,
    private val mode: Int
) : MenuPopup.OnItemClickListener {
    /**
     * Any value not listed in the when is ignored.
     */
    override fun onActionSelected(value: Int) {
        when (value) {
            0 -> activity.clearSelection()
            // When activity.photo is null, nothing happens and no dialog is shown.
            1 -> {
                // 说明：确认后入库保存，或直接返回编辑结果
                if (activity.photo != null) {
                    // The dialog is created once and kept on the activity, so later saves reuse
                    // it.
                    if (activity.loadingDialog == null) {
                        activity.loadingDialog = LoadingDialog(activity)
                    }
                    activity.loadingDialog!!.show(activity.supportFragmentManager)
                    // Edit mode returns result code 1009, while the insert path uses 999.
                    if (activity.isEditMode) {
                        // 说明：编辑模式不入库，直接回传数据
                        activity.loadingDialog?.dismiss()
                        PrefsStore.put("isrefresh", true)
                        val data = Intent()
                        // savedPhoto wins, and photo is sent only when nothing has been saved.
                        if (activity.savedPhoto != null) {
                            data.putExtra("photos", activity.savedPhoto)
                        } else {
                            data.putExtra("photos", activity.photo)
                        }
                        activity.setResult(1009, data)
                        activity.finish()
                    } else {
                        // Progress starts at 0 and rises to i + 1 after each page, so three pages
                        // report 0, 1, 2, 3.
                        activity.updateProgress(0)
                        val fileEntry = FileEntry()
                        val nowTime = System.currentTimeMillis()
                        // The entry reuses the photo's id and stamps it with the current time,
                        // status 0 and the activity's directory path. A null name is stored as an
                        // empty string.
                        fileEntry.setPending(false)
                        fileEntry.setId(activity.photo!!.id)
                        fileEntry.setTime(nowTime)
                        fileEntry.setStatus(0)
                        fileEntry.setPath(activity.getDirPath())
                        fileEntry.setName(activity.photo!!.name ?: "")
                        val selectedList: MutableList<Any> = ArrayList()
                        // pages must be non-null here, because the !! throws otherwise. Pages keep
                        // their order and are stored as one JSON array.
                        for (i in activity.photo!!.pages!!.indices) {
                            selectedList.add(activity.photo!!.pages!![i])
                            activity.updateProgress(i + 1)
                        }
                        fileEntry.setData(Gson().toJson(selectedList))
                        // Completion arrives later through saveResult, matched by the same
                        // "save_insert" tag passed here.
                        activity.getRepository().save(fileEntry, "save_insert")
                        // The observer follows the activity's lifecycle, and any other result
                        // string is ignored.
                        activity.getRepository().saveResult.observe(activity) {
                            if (it == "save_insert") {
                                // 说明：保存完成后关闭进度并按 mode 返回结果
                                activity.loadingDialog?.dismiss()
                                PrefsStore.put("isrefresh", true)
                                val data = Intent()
                                // Mode 2 returns 999 with no extras, and mode 4 attaches the
                                // photos. Any other mode finishes without setting a result.
                                if (mode == 2) {
                                    activity.setResult(999, data)
                                } else if (mode == 4) {
                                    if (activity.savedPhoto != null) {
                                        data.putExtra("photos", activity.savedPhoto)
                                    } else {
                                        data.putExtra("photos", activity.photo)
                                    }
                                    activity.setResult(999, data)
                                }
                                activity.finish()
                            }
                        }
                    }
                }
            }
            8 -> {
                // Values 8 and 7 behave the same. ViewPager2 clamps the index, so at the last page
                // it stays put.
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem() + 1)
            }
            7 -> {
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem() + 1)
            }

            3 -> {
                // ViewPager2 clamps the index, so at the first page it stays put.
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem() - 1)
            }

        }

    }
}
