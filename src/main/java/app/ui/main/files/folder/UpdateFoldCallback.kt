/*
 * Redraws the browse list when the view model reports the level-1 folder update. Events with any
 * other string are ignored.
 */
package app.ui.main.files.folder

import eventbus.core.EventObserver

class UpdateFoldCallback(val foldCallback: FoldCallback) : EventObserver<String> {

    override fun onEvent(t: String) {
        if (t == "complate_update_fold") {
            PhotoBrowseFragment.getItems(foldCallback.dialogAction.host.fragment)
            PhotoBrowseFragment.getAdapter(foldCallback.dialogAction.host.fragment).notifyDataSetChanged()
        }
    }
}
