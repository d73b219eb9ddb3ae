/*
 * Shows the input dialog for a new folder when invoked as a function. The dialog is created once,
 * stored on the fragment and reused after that. Each showing attaches a fresh FoldCallback.
 */
package app.ui.main.files.folder

import androidx.fragment.app.FragmentActivity

import app.view.dialog.input.InputDialog

class FolderDialogAction(val host: CreateFolderAction) : () -> Unit {

    override fun invoke() {
        showFolderDialog()
    }

    fun showFolderDialog() {
        if (PhotoBrowseFragment.getFolderDialog(host.fragment) == null) {
            val fragment = host.fragment
            val requireActivity: FragmentActivity = host.fragment.requireActivity()
            PhotoBrowseFragment.setFolderDialog(fragment, InputDialog(requireActivity, "新建文件夹", "新建文件夹"))
        }
        PhotoBrowseFragment.getFolderDialog(host.fragment)!!.setOnConfirmListener(FoldCallback(this))
        PhotoBrowseFragment.getFolderDialog(host.fragment)!!.show()
        // Texts are reset after show, with empty content, so a previous name is cleared.
        PhotoBrowseFragment.getFolderDialog(host.fragment)!!.setTexts("新建文件夹", "新建文件夹", "")
    }
}
