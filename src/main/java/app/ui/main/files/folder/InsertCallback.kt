/*
 * Finishes a level-0 folder insert: it stores the emitted Long as the entry's position, then adds
 * the entry to the fragment's data and redraws the adapter.
 */
package app.ui.main.files.folder

import eventbus.core.EventObserver

import app.data.db.entity.FileEntry

class InsertCallback(val foldCallback: FoldCallback, val entry: FileEntry) : EventObserver<Long> {

    override fun onEvent(t: Long) {
        // toInt keeps only the low 32 bits of the Long.
        entry.setPosition(t.toInt())
        // The same ordering rule as the child list: index 0 when newest-first, else the end.
        if (!PhotoBrowseFragment.isNewestFirst(foldCallback.dialogAction.host.fragment)) {
            PhotoBrowseFragment.getDatas(foldCallback.dialogAction.host.fragment).add(entry)
        } else {
            PhotoBrowseFragment.getDatas(foldCallback.dialogAction.host.fragment).add(0, entry)
        }
        PhotoBrowseFragment.getItems(foldCallback.dialogAction.host.fragment)
        PhotoBrowseFragment.getAdapter(foldCallback.dialogAction.host.fragment).notifyDataSetChanged()
    }
}
