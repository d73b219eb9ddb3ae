/*
 * Opens the photo browser's sort dialog when the menu action fires. Inside
 * FolderItem.withActivity, it creates a SortDialog once and stores it on the fragment, binds the
 * dialog's select listener, shows the dialog, passes it the current sort type, and then clears the
 * fragment's sort-busy flag. Each pick writes a sort type index and direction onto the fragment
 * and calls applySort.
 */
package app.ui.feature.main.photo

import com.tj.scan.cuteclaw.R

import app.config.common.core.ConfigRegistry
import app.util.feature.main.FolderItem
import app.dialog.feature.main.SortDialog
import app.ui.main.files.folder.PhotoBrowseFragment

class SortMenuAction(private val fragment: PhotoBrowseFragment) : ConfigRegistry.Action {
    override fun onAction() {
        FolderItem.withActivity(fragment.requireActivity()) {
            // The dialog is built lazily and then reused, so later opens skip construction and
            // only rebind the listener and show it again.
            if (PhotoBrowseFragment.getSortEntry(fragment) == null) {
                PhotoBrowseFragment.setSortEntry(
                    fragment,
                    SortDialog(fragment.requireActivity())
                )
            }
            // Each entry selects a sort type index and its ascending flag
            PhotoBrowseFragment.getSortEntry(fragment)!!.setOnSortSelectListener { id ->
                when (id) {
                    // Judging by the option ids, the type and direction pairs are 0 and 1 for name
                    // ascending and descending, 2 and 3 for size ascending and descending, 4 for
                    // newest time first, and 5 for oldest first. An id not listed here leaves the
                    // sort unchanged, and applySort is not called.
                    R.id.tv_sort_time_new -> {
                        PhotoBrowseFragment.setSortType(fragment, 4)
                        PhotoBrowseFragment.setSortAscending(fragment, false)
                        PhotoBrowseFragment.applySort(fragment)
                    }
                    R.id.tv_sort_time_old -> {
                        PhotoBrowseFragment.setSortType(fragment, 5)
                        PhotoBrowseFragment.setSortAscending(fragment, true)
                        PhotoBrowseFragment.applySort(fragment)
                    }
                    R.id.tv_sort_initial_letter_asc -> {
                        PhotoBrowseFragment.setSortType(fragment, 0)
                        PhotoBrowseFragment.setSortAscending(fragment, true)
                        PhotoBrowseFragment.applySort(fragment)
                    }
                    R.id.tv_sort_initial_letter_des -> {
                        PhotoBrowseFragment.setSortType(fragment, 1)
                        PhotoBrowseFragment.setSortAscending(fragment, false)
                        PhotoBrowseFragment.applySort(fragment)
                    }
                    R.id.tv_sort_file_size_asc -> {
                        PhotoBrowseFragment.setSortType(fragment, 2)
                        PhotoBrowseFragment.setSortAscending(fragment, true)
                        PhotoBrowseFragment.applySort(fragment)
                    }
                    R.id.tv_sort_file_size_des -> {
                        PhotoBrowseFragment.setSortType(fragment, 3)
                        PhotoBrowseFragment.setSortAscending(fragment, false)
                        PhotoBrowseFragment.applySort(fragment)
                    }
                }
            }
            // showNow commits the dialog immediately under the tag sortDialog, before the current
            // sort type is passed to it.
            PhotoBrowseFragment.getSortEntry(fragment)!!
                .showNow(fragment.childFragmentManager, "sortDialog")
            PhotoBrowseFragment.getSortEntry(fragment)!!
                .setCurrentSort(PhotoBrowseFragment.getSortType(fragment))
            // The busy flag is cleared only after the dialog is shown. If any step above throws,
            // the flag is not cleared.
            PhotoBrowseFragment.setSortBusy(fragment, false)
        }
    }
}
