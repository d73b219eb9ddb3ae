/*
 * Turns the name confirmed in the input dialog into a new folder entry, handled one of two ways
 * depending on the fragment's level. At level 0 the entry is posted to the view model for
 * insertion, and InsertCallback adds it to the list once the view model emits. At level 1 the
 * entry goes straight into the child list. That whole list is then serialized into the parent
 * entry, and the parent is sent for update, with UpdateFoldCallback refreshing the list afterward.
 * At any other level, confirming does nothing.
 */
package app.ui.main.files.folder

import android.annotation.SuppressLint

import com.google.gson.Gson

import app.view.dialog.input.InputDialog
import app.data.db.entity.FileEntry

class FoldCallback(val dialogAction: FolderDialogAction) : InputDialog.OnConfirmListener {

    @SuppressLint("SuspiciousIndentation")
    override fun onConfirm(content: String) {
        if (PhotoBrowseFragment.getLevel(dialogAction.host.fragment) == 0) {
            val fileEntry = FileEntry()
            fileEntry.setFolder(true)
            fileEntry.setName(content)
            fileEntry.setTime(System.currentTimeMillis())
            fileEntry.setType(0)
            PhotoBrowseFragment.getViewModel(dialogAction.host.fragment).post(fileEntry, "complate_insert_flod")
            PhotoBrowseFragment.getViewModel(dialogAction.host.fragment).toObservable()
                .observe(dialogAction.host.fragment, InsertCallback(this, fileEntry))
            return
        }
        if (PhotoBrowseFragment.getLevel(dialogAction.host.fragment) == 1) {
            val fileEntry2 = FileEntry()
            fileEntry2.setFolder(true)
            fileEntry2.setName(content)
            fileEntry2.setTime(System.currentTimeMillis())
            fileEntry2.setType(1)
            // New folder goes to index 0 when newest-first is set; otherwise it is appended.
            if (!PhotoBrowseFragment.isNewestFirst(dialogAction.host.fragment)) {
                PhotoBrowseFragment.getChildDatas(dialogAction.host.fragment).add(fileEntry2)
            } else {
                PhotoBrowseFragment.getChildDatas(dialogAction.host.fragment).add(0, fileEntry2)
            }
            val gson = Gson()
            // The parent is the data entry at the current index, which must be in range. Its child
            // JSON is rebuilt after the add, so it includes the new folder.
            val fileEntry3 = PhotoBrowseFragment.getDatas(dialogAction.host.fragment)[PhotoBrowseFragment.getCurrentIndex(dialogAction.host.fragment)]
            val json: String = gson.toJson(PhotoBrowseFragment.getChildDatas(dialogAction.host.fragment))
            fileEntry3.setChildJson(json)
            PhotoBrowseFragment.getViewModel(dialogAction.host.fragment).update(PhotoBrowseFragment.getDatas(dialogAction.host.fragment)[PhotoBrowseFragment.getCurrentIndex(dialogAction.host.fragment)], "complate_update_fold")
            PhotoBrowseFragment.getViewModel(dialogAction.host.fragment).toUpdateObservable()
                .observe(dialogAction.host.fragment, UpdateFoldCallback(this))
        }
    }
}
