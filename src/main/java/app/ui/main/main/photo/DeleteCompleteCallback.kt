/*
 * Reacts to a file manager result string. When it is one of the two completion markers, it
 * refreshes the photo adapter, shows the top bar, hides the file, search and bottom action bars,
 * and dismisses any progress dialog.
 */
package app.ui.main.main.photo

import android.view.View
import android.widget.LinearLayout
import com.tj.scan.cuteclaw.R
import event.main.Callback
import app.ui.main.files.folder.PhotoBrowseFragment

class DeleteCompleteCallback(private val fragment: PhotoBrowseFragment) : Callback<String> {
    override fun onResult(isScanOk: String?) {
        // The strings must match exactly the markers RemoveItemsTask passes to delete and update.
        // Null or any other value leaves the screen untouched.
        if (isScanOk != null && (isScanOk == "complate_deleta_fifle" || isScanOk == "complate_udapte_fifle")) {
            fragment.photoAdapter.notifyDataSetChanged()
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            fragment.progressDialog?.dismiss()
        }
    }
}
