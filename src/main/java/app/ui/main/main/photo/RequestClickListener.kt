/*
 * Handles a click by first loading files through FolderItem. It then gathers file paths from every
 * checked entry in the fragment's Pages, deletes those files in one batch, restores the top bar,
 * hides the file and bottom action bars and leaves select mode. Each entry's data is a JSON array
 * of path strings.
 */
package app.ui.main.main.photo

import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.tj.scan.cuteclaw.R
import java.io.File
import app.common.main.main.FolderItem
import app.ui.main.main.file.FileDeleter
import app.ui.main.files.folder.PhotoBrowseFragment

class RequestClickListener(private val fragment: PhotoBrowseFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.requireActivity()
        // All later steps run inside the callback given to loadFiles, so they happen only when
        // that call invokes it.
        FolderItem.loadFiles(context) {
            val filesToDelete = mutableListOf<File>()
            fragment.Pages?.let { entries ->
                for (i in 0 until entries.size) {
                    if (entries[i].isCheck) {
                        val jsonString = entries[i].data
                        // Checked entries with null or empty data add no files.
                        if (!jsonString.isNullOrEmpty()) {

                            val gson = Gson()
                            val listType =  FileListTypeToken().type
                            // Each parsed string becomes one File. An entry listing three paths
                            // adds three files.
                            val items: List<String> = gson.fromJson(jsonString, listType)
                            for (item in items) {
                                filesToDelete.add(File(item))
                            }
                        }
                    }
                }
            }
            // If nothing was checked, the list passed here is empty.
            FileDeleter.deleteFiles(fragment.requireActivity(), filesToDelete)
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE

            fragment.photoAdapter.setSelectMode(false)
        }

    }
}
