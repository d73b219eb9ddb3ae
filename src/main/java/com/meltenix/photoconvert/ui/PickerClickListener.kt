/*
 * A header click builds a picker named after the current photo, stores it on the activity, shows
 * it, then attaches the result callback.
 */
package com.meltenix.photoconvert.ui

import core.view.header.layout.HeaderView
import core.widget.dialog.photo.PhotoPicker

class PickerClickListener (val activity: PhotoDetailActivity) : HeaderView.ClickCallback {
    public override fun onClick() {
        activity.setFileType(
            PhotoPicker(
                activity,
                activity.getPhoto()!!.name
            )
        )
        activity.getFileType()!!.show(activity.supportFragmentManager)
        // The callback gets this listener so picker results reach the same activity.
        activity.getFileType()!!.setCallback(PhotoSelectCallback(this))
    }
}
