/*
 * Handles the confirm action of DocumentScanActivity by branching on the activity's step value.
 * Steps 0, 1 and 9 put the current photo into an Intent, choose a result code from edit mode and
 * finish the activity. Steps 3 and 4 share one loading dialog, reset progress to zero and start a
 * photo check through FileEntry. The two steps differ only in the callback class they pass. Any
 * other step falls through the when and does nothing.
 */
package com.bramerel.preview

import android.content.Intent
import kotlin.jvm.internal.Ref
import scan.confirm.core.impl.ConfigRegistry
import scanapp.widget.view.dialog.LoadingDialog
import scan.file.core.impl.entry.FileEntry
import app.core.common.util.FolderItem

/**
 * Keeps only the activity; every value it reads or writes, such as step, photos, dialog and
 * progress, lives on that activity.
 */
class ConfirmListener(private val activity: DocumentScanActivity) : ConfigRegistry.ConfirmHandler
{
    override fun onConfirm()
    {
        // All work runs inside the block handed to FolderItem.execute, not directly in
        // onConfirm.
        FolderItem.execute(activity)
        {
            when (activity.step)
            {
                // Return the photos to the caller
                0, 1, 9 ->
                {
                    // A fresh Intent is built on each confirm, so the "photos" extra is the only
                    // data carried back.
                    val data = Intent()

                    // A single photo takes precedence; savedPhoto is sent under the same "photos"
                    // key only when photo is null.
                    if (activity.photo != null)
                    {
                        data.putExtra(
                            "photos",
                            activity.photo
                        )
                    }
                    else
                    {
                        data.putExtra(
                            "photos",
                            activity.savedPhoto
                        )
                    }

                    // The caller tells edited (1009) from unedited (999) results by the result
                    // code alone.
                    if (activity.isEditMode)
                    {
                        activity.setResult(
                            1009,
                            data
                        )
                    }
                    else
                    {
                        activity.setResult(999, data)
                    }

                    // finish is called after setResult so that the chosen code and data are the
                    // ones delivered to the caller.
                    activity.finish()
                }

                3 ->
                {
                    // The dialog is created only when absent and is then stored on the activity,
                    // so later confirms reuse the same instance.
                    if (activity.loadingDialog == null) activity.loadingDialog = (
                        LoadingDialog(activity)
                    )
                    activity.loadingDialog!!.show(activity.supportFragmentManager)
                    // index is a mutable int holder passed as an object, so any change a callback
                    // makes to element is seen through this same reference; it starts at 0.
                    val index = Ref.IntRef()
                    index.element = 0
                    // Progress is reset to 0 before the check starts, so a value from an earlier
                    // run is not left on screen.
                    activity.updateProgress(0)
                    FileEntry.checkPhotos(
                        activity,
                        SupPhotoCheckCallback(
                            activity, index
                        )
                    )
                }

                // Same sequence as step 3, but PhotoCheckCallback replaces SupPhotoCheckCallback.
                4 ->
                {
                    if (activity.loadingDialog == null) activity.loadingDialog = (
                        LoadingDialog(activity)
                    )
                    activity.loadingDialog!!.show(activity.supportFragmentManager)
                    val index = Ref.IntRef()
                    index.element = 0
                    activity.updateProgress(0)
                    FileEntry.checkPhotos(
                        activity,
                        PhotoCheckCallback(
                            activity, index
                        )
                    )
                }
            }
        }
    }
}
