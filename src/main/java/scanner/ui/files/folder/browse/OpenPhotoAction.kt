/*
 * Parses the image strings of the Pages entry at position and starts PhotoDetailActivity with them
 * wrapped in a Photo.
 */
package scanner.ui.files.folder.browse

import android.content.Intent

import com.bramerel.data.entity.Photo
import com.google.gson.Gson
import com.meltenix.photoconvert.ui.PhotoDetailActivity

import java.lang.reflect.Type

import app.ui.main.files.folder.BrowseCallback

/**
 * Opens a file's images in PhotoDetailActivity; unlike ItemSelectAction, it sends no "id" extra.
 */
class OpenPhotoAction(
    private val callback: BrowseCallback,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {
        // position is not range-checked here; an entry with null or empty data is skipped and
        // nothing opens.
        if (!callback.fragment.Pages[position].data.isNullOrEmpty()) {
            val imageList = mutableListOf<String>()
            // ImageListTypeToken serves the same purpose as the anonymous token that
            // ItemSelectAction builds inline.
            val listType: Type =
                ImageListTypeToken().type
            val gson = Gson()
            val images: List<String> =
                gson.fromJson(callback.fragment.Pages[position].data, listType)
            for (image in images) {
                imageList.add(image)
            }

            // currentLevel is passed as it is, and a null time throws before the activity starts.
            val photos = Photo(
                imageList,
                callback.fragment.typeName(callback.fragment.Pages[position].type),
                callback.fragment.Pages[position].name,
                callback.fragment.Pages[position].path,
                callback.fragment.currentLevel,
                callback.fragment.Pages[position].time!!
            )
            // 使用Intent跳转
            val intent =
                Intent(callback.fragment.requireActivity(), PhotoDetailActivity::class.java)
            intent.putExtra("photos", photos)
            callback.fragment.startActivity(intent)
        }
    }
}
