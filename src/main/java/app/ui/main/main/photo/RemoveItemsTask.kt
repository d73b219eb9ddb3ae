package app.ui.main.main.photo

import com.google.gson.Gson
import app.dialog.main.main.ConfirmDialog

class RemoveItemsTask(private val fragment: PhotoBrowseFragment) : ConfirmDialog.Task {
    override fun execute() {
        fragment.fileEntries?.let { entries ->
            for (i in entries.size - 1 downTo 0) {
                // Checked folders are never removed here.
                if (entries[i].isChecked && !entries[i].isFolder) {
                    // Edit mode is exited only when the entry at the last index is checked.
                    if (i == entries.size - 1) {
                        fragment.exitEditMode()
                    }
                    // mode 0: folder level, 1: first child level, 2: second child level
                    when (fragment.mode) {
                        0 -> {
                            // The item is posted before it is removed, while index i still points
                            // at it.
                            fragment.fileManager.post(
                                fragment.folderDatas[i],
                                "complate_deleta_fifle"
                            )
                            fragment.folderDatas.remove(fragment.folderDatas[i])
                        }
                        1 -> {
                            val gson = Gson()
                            // The remaining children are serialized back into the parent folder's
                            // imagesJson before publishing.
                            fragment.childDatas.remove(fragment.childDatas[i])
                            fragment.folderDatas[fragment.position].imagesJson = gson.toJson(fragment.childDatas)
                            fragment.fileManager.publish(
                                fragment.folderDatas[fragment.position],
                                "complate_udapte_fifle"
                            )
                        }
                        2 -> {
                            val gson = Gson()
                            fragment.childTwoDatas.remove(fragment.childTwoDatas[i])
                            // The child's imagesJson must be updated first, because childDatas is
                            // serialized into the folder on the next line.
                            fragment.childDatas[fragment.childPosition].imagesJson = gson.toJson(fragment.childTwoDatas)
                            fragment.folderDatas[fragment.position].imagesJson = gson.toJson(fragment.childDatas)
                            fragment.fileManager.publish(
                                fragment.folderDatas[fragment.position],
                                "complate_udapte_fifle"
                            )
                        }
                    }
                    // This runs once for each removed entry.
                    fragment.fileManager.tasks().execute(fragment, DeleteCompleteCallback(fragment))
                }
            }
        }
    }
}
