/*
 * Runs as a confirmed dialog task. It walks the fragment's Pages from last to first and, for each
 * checked non-folder entry, removes the matching item from the list for the current level. It then
 * saves the change through the file manager. At level 0 the folder record is deleted. At levels 1
 * and 2 the trimmed nested lists are serialized back into the parent folder's childJson and that
 * folder is updated. Each removal also registers a DeleteCompleteCallback on the update observable
 * to refresh the screen when the marker string arrives.
 */
package app.ui.main.main.photo

import com.google.gson.Gson
import app.dialog.main.main.ConfirmDialog
import app.ui.main.files.folder.PhotoBrowseFragment

class RemoveItemsTask(private val fragment: PhotoBrowseFragment) : ConfirmDialog.Task {
    override fun execute() {
        // Walking from the end means a removal at index i does not shift the lower indices still
        // to be visited.
        fragment.Pages?.let { entries ->
            for (i in entries.size - 1 downTo 0) {
                if (entries[i].isCheck && !entries[i].isFolder) {
                    // Edit mode is left only when the checked entry sits at the current last
                    // index.
                    if (i == entries.size - 1) {
                        fragment.exitEditMode()
                    }
                    // mode 0: folder level, 1: first child level, 2: second child level
                    when (fragment.currentLevel) {
                        0 -> {
                            fragment.fileManager.delete(
                                fragment.folderDatas[i],
                                "complate_deleta_fifle"
                            )
                            fragment.folderDatas.remove(fragment.folderDatas[i])
                        }
                        1 -> {
                            val gson = Gson()
                            // The remaining children are serialized back into the parent folder's
                            // childJson before publishing.
                            fragment.childDatas.remove(fragment.childDatas[i])
                            // The parent folder is found by currentFolderIndex, not by i, so every
                            // child removal rewrites the same folder record.
                            fragment.folderDatas[fragment.currentFolderIndex].childJson = gson.toJson(fragment.childDatas)
                            fragment.fileManager.update(
                                fragment.folderDatas[fragment.currentFolderIndex],
                                "complate_udapte_fifle"
                            )
                        }
                        2 -> {
                            val gson = Gson()
                            fragment.childTwoDatas.remove(fragment.childTwoDatas[i])
                            // The child's childJson must be updated first, because childDatas is
                            // serialized into the folder on the next line.
                            fragment.childDatas[fragment.childPosition].childJson = gson.toJson(fragment.childTwoDatas)
                            fragment.folderDatas[fragment.currentFolderIndex].childJson = gson.toJson(fragment.childDatas)
                            fragment.fileManager.update(
                                fragment.folderDatas[fragment.currentFolderIndex],
                                "complate_udapte_fifle"
                            )
                        }
                    }
                    // A separate observer owned by the fragment is added for every removed entry,
                    // so one delete pass can add several.
                    fragment.fileManager.toUpdateObservable().observe(fragment, DeleteCompleteCallback(fragment))
                }
            }
        }
    }
}
