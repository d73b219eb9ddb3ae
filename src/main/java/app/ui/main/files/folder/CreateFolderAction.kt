package app.ui.main.files.folder

import android.view.View
import app.util.feature.main.FolderItem

/** The new-folder button: opens the folder name dialog. */
class CreateFolderAction(val fragment: PhotoBrowseFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        FolderItem.withActivity(fragment.requireActivity(), FolderDialogAction(this))
    }
}
