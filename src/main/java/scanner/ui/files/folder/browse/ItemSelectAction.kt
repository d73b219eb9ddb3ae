/*
 * Handles a tap on an entry of the fragment's Pages list, either moving into a folder or opening a
 * file's images. Each instance is bound to one BrowseCallback and one position, and does its work
 * when invoked as a function. A folder tap parses childJson with Gson into FileEntry lists, hands
 * them to the fragment, raises currentLevel, and refreshes the top bar and adapter. A file tap
 * parses the entry's data into image strings and starts PhotoDetailActivity. Every tap on an
 * in-range position ends by restoring the plain top bar.
 */
package scanner.ui.files.folder.browse

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bramerel.data.entity.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tj.scan.cuteclaw.R
import com.meltenix.photoconvert.ui.PhotoDetailActivity

import java.lang.reflect.Type

import app.data.db.entity.FileEntry
import app.ui.main.files.folder.BrowseCallback

/**
 * Implements () -> Unit, so it can be passed wherever a no-argument click handler is expected.
 */
class ItemSelectAction(
    private val callback: BrowseCallback,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {

        // Positions at or past the end of Pages are ignored entirely, so none of the bars below
        // change either.
        if (callback.fragment.Pages.size>position) {
            // Selection mode is turned off before any navigation, whether the entry is a folder or
            // a file.
            callback.fragment.photoAdapter.setSelectMode(false)
            // openFolder or openChildFolder is chosen by level alone, before the folder check
            // below, so it also runs for file taps; at level 2 neither is called.
            if (callback.fragment.currentLevel == 0) {
                //当前页面是第一级
                callback.fragment.openFolder(position)
            } else if (callback.fragment.currentLevel == 1) {
                //当前页面是第二级
                callback.fragment.openChildFolder(position)
            }
            if (callback.fragment.Pages[position].isFolder) {
                // The back control is shown for any folder tap, including at level 2, where this
                // branch does not change the level.
                callback.fragment.requireView().findViewById<TextView>(com.tj.scan.cuteclaw.R.id.tv_back_level).visibility =
                    View.VISIBLE
                if (callback.fragment.currentLevel == 0) {
                    callback.fragment.requireView()
                        .findViewById<ImageView>(com.tj.scan.cuteclaw.R.id.iv_add_fold).visibility =
                        View.VISIBLE
                    if (callback.fragment.Pages[position].isFolder) {
                        // The anonymous TypeToken subclass keeps the List<FileEntry> argument,
                        // which Gson needs because generics are erased at runtime.
                        val listType: Type =
                            object : TypeToken<List<FileEntry>>() {}.type
                        val gson = Gson()
                        // Level 0 reads childJson from Pages[currentFolderIndex], not from
                        // Pages[position]; null or empty JSON gives an empty folder list instead
                        // of being parsed.
                        if (callback.fragment.Pages[callback.fragment.currentFolderIndex].childJson.isNullOrEmpty()) {
                            callback.fragment.setFolderItems(ArrayList())
                        } else {

                            callback.fragment.setFolderItems(
                                gson.fromJson(
                                    callback.fragment.Pages[callback.fragment.currentFolderIndex].childJson,
                                    listType
                                )
                            )
                        }


                    }
                    // 去到页面2
                    callback.fragment.currentLevel = 1
                    // The top bar and adapter are refreshed here and again after the level
                    // branches, so a tap at level 0 refreshes both twice.
                    callback.fragment.refreshTopBar()

                    callback.fragment.photoAdapter.updateData(callback.fragment.Pages)
                } else if (callback.fragment.currentLevel == 1) {
                    // The add-folder icon is shown when entering level 1 and hidden when entering
                    // level 2.
                    callback.fragment.requireView()
                        .findViewById<ImageView>(com.tj.scan.cuteclaw.R.id.iv_add_fold).visibility =
                        View.GONE
                    if (callback.fragment.Pages[position].isFolder) {
                        val listType: Type =
                            object : TypeToken<List<FileEntry>>() {}.type
                        val gson = Gson()
                        // Unlike level 0, level 1 reads the clicked entry's own childJson; null or
                        // empty JSON gives an empty file list.
                        if (callback.fragment.Pages[position].childJson.isNullOrEmpty()) {
                            callback.fragment.setFileItems(ArrayList())
                        } else {

                            callback.fragment.setFileItems(
                                gson.fromJson(
                                    callback.fragment.Pages[position].childJson,
                                    listType
                                )
                            )
                        }

                    }
                    // Level 2 is the deepest level this action sets; a folder tap at level 2
                    // leaves the level unchanged.
                    callback.fragment.currentLevel = 2
                }
                callback.fragment.refreshTopBar()
                callback.fragment.photoAdapter.updateData(callback.fragment.Pages)
            } else {
                // A file with null or empty data opens nothing, but the bars below are still
                // reset.
                if (!callback.fragment.Pages[position].data.isNullOrEmpty()) {
                    val imageList = mutableListOf<String>()
                    val listType: Type =
                        object : TypeToken<List<String>>() {}.type
                    val gson = Gson()
                    // data must be a JSON array of strings; Gson throws on malformed JSON.
                    val images: List<String> =
                        gson.fromJson(
                            callback.fragment.Pages[position].data,
                            listType
                        )
                    for (image in images) {
                        imageList.add(image)
                    }

                    // time is force-unwrapped, so a file entry with a null time throws here,
                    // before the activity starts.
                    val photos = Photo(
                        imageList,
                        callback.fragment.typeName(callback.fragment.Pages[position].type),
                        callback.fragment.Pages[position].name,
                        callback.fragment.Pages[position].path,
                        callback.fragment.currentLevel,
                        callback.fragment.Pages[position].time!!
                    )
                    // Below level 0 the id belongs to the top-level entry at currentFolderIndex,
                    // not the clicked file. For example, level 1 with currentFolderIndex 3 and
                    // position 0 sends folderDatas[3].id.
                    val pdfId =if (callback.fragment.currentLevel==0){
                        callback.fragment.Pages[position].id
                    }else{
                        callback.fragment.folderDatas[callback.fragment.currentFolderIndex].id
                    }

                    // 使用Intent跳转
                    val intent =
                        Intent(callback.fragment.requireActivity(), PhotoDetailActivity::class.java)
                    // The keys "id" and "photos" must match what PhotoDetailActivity reads.
                    intent.putExtra("id", pdfId)
                    // putExtra with a Photo compiles only if Photo is a type an Intent extra can
                    // hold, such as Parcelable or Serializable.
                    intent.putExtra("photos", photos)
                    callback.fragment.startActivity(intent)
                }

            }

            // These four visibility changes run after every in-range tap, folder or file, leaving
            // ly_top as the only one of these bars shown.
            callback.fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                View.GONE

            callback.fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                View.GONE
            callback.fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                View.GONE
            callback.fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                View.VISIBLE
        }
    }
}
