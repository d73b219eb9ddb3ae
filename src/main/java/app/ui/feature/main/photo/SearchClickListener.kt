/*
 * Switches the photo browser's header into search mode on click. Inside FolderItem.withActivity
 * with the fragment's activity, it fades out the search icon, empties the search field, hides the
 * top bar and shows the search bar.
 */
package app.ui.feature.main.photo

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.tj.scan.cuteclaw.R

import app.util.feature.main.FolderItem
import app.ui.main.files.folder.PhotoBrowseFragment

class SearchClickListener(private val fragment: PhotoBrowseFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        FolderItem.withActivity(fragment.requireActivity()) {
            // requireActivity and requireView throw if the fragment is detached or has no view, so
            // this listener only works while the fragment's layout exists.
            FolderItem.fadeOut(fragment.requireView().findViewById<ImageView>(R.id.iv_search))
            // Emptying the field means each search opens blank rather than with the previous
            // query.
            fragment.requireView().findViewById<EditText>(R.id.et_search_content).setText("")
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_top)
                .setVisibility(View.GONE)
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_search)
                .setVisibility(View.VISIBLE)
        }
    }
}
