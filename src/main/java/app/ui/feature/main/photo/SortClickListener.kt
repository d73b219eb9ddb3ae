package app.ui.feature.main.photo

import android.view.View

import app.util.feature.main.FolderItem

class SortClickListener(private val fragment: PhotoBrowseFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Hands the sort action to SortCallback, built from this listener rather than the
        // fragment.
        FolderItem.withActivity(fragment.requireActivity(), SortCallback(this))
    }
}
