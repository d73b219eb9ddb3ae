/*
 * On click, passes the fragment's activity and a SortCallback wrapping this listener to
 * FolderItem.withActivity.
 */
package app.ui.feature.main.photo

import android.view.View

import app.util.feature.main.FolderItem
import app.ui.main.files.folder.PhotoBrowseFragment

class SortClickListener(val fragment: PhotoBrowseFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        FolderItem.withActivity(fragment.requireActivity(), SortCallback(this))
    }
}
