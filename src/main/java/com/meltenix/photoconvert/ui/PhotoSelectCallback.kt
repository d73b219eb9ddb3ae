/*
 * Maps a photo picker's action code to work on the listener's activity: 0 and 1 save a PDF or
 * images after permission, 2 shares page files, 3 renames.
 */
package com.meltenix.photoconvert.ui

import java.io.File

import core.common.permission.request.PermissionHelper
import core.utils.share.file.helper.ShareUtils
import core.widget.dialog.photo.PhotoPicker

class PhotoSelectCallback (private val picker: PickerClickListener) : PhotoPicker.ResultCallback {
    public override fun onResult(action: Int, content: String) {
        when (action) {
            // Distinct request codes, 1002 here and 1001 for the PDF save, keep the two permission
            // results apart.
            1 -> PermissionHelper.requestPermission(
                picker.activity,
                PermissionHelper.getPermissions(),
                0,
                requestCode = 1002,
                onGranted = { picker.activity.saveImagesFor() }
            )
            // One page is shared as a single file; otherwise every page path goes into one list; a
            // null photo or pages list throws here.
            2 -> if (picker.activity.getPhoto()!!.pages!!.size == 1) {
                ShareUtils.shareFile(
                    picker.activity,
                    File(
                        picker.activity.getPhoto()!!.pages!![0]
                    )
                )
            } else {
                val list: MutableList<File> = ArrayList()
                for (i in picker.activity.getPhoto()!!.pages!!.indices) {
                    list.add(File(picker.activity.getPhoto()!!.pages!![i]))
                }
                ShareUtils.shareFiles(picker.activity, list)
            }
            // Only this action uses content.
            3 -> picker.activity.renamePhotoFor(content)
            0 -> PermissionHelper.requestPermission(
                picker.activity,
                PermissionHelper.getPermissions(),
                0,
                requestCode = 1001,
                onGranted = { picker.activity.savePdfFor() })
        }
    }
}
