package scanner.ui.files.folder.browse

import android.content.Intent

import com.gfhab.mdas.iduahs.Photo
import com.google.gson.Gson
import com.meltenix.azkxk.dkkdz.tdgajs.NHUSOJDIO

import java.lang.reflect.Type

/**
 * Opens a file's images in NHUSOJDIO; unlike ItemSelectAction, it sends no "id" extra.
 */
class OpenPhotoAction(
    private val callback: BrowseCallback,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {
        // There is no bounds check, so position must index Pages. Null or empty imagesJson does
        // nothing.
        if (!callback.fragment.Pages[position].imagesJson.isNullOrEmpty()) {
            val imageList = mutableListOf<String>()
            val listType: Type =
                ImageListTypeToken().type
            val gson = Gson()
            val images: List<String> =
                gson.fromJson(callback.fragment.Pages[position].imagesJson, listType)
            for (image in images) {
                imageList.add(image)
            }

            // time must be non-null, or !! throws.
            val photos = Photo(
                imageList,
                callback.fragment.typeName(callback.fragment.Pages[position].type),
                callback.fragment.Pages[position].title,
                callback.fragment.Pages[position].subtitle,
                callback.fragment.currentLevel,
                callback.fragment.Pages[position].time!!
            )
            // 使用Intent跳转
            val intent =
                Intent(callback.fragment.requireActivity(), NHUSOJDIO::class.java)
            intent.putExtra("photos", photos)
            callback.fragment.startActivity(intent)
        }
    }
}
