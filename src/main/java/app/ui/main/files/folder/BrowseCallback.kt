/*
 * Routes a tap on a browse list row to one of two actions, chosen by the type code of the tapped
 * item. Either action is handed to ActionRunner with the fragment's activity, this callback and
 * the tapped position.
 */
package app.ui.main.files.folder

import android.view.View

import androidx.fragment.app.FragmentActivity

import app.core.util.action.ActionRunner
import app.widget.recycler.adapter.base.RecyclerAdapter
import app.widget.recycler.adapter.base.listener.ItemClickHandler
import scanner.ui.files.folder.browse.ItemSelectAction
import scanner.ui.files.folder.browse.OpenPhotoAction

class BrowseCallback(val fragment: PhotoBrowseFragment) : ItemClickHandler {

    override fun onItemClick(adapter: RecyclerAdapter<*, *>, view: View, i: Int) {
        // The item is looked up at position i in the fragment's item list. Types 3 to 8 open the
        // photo; for example, type 5 opens and type 2 falls through to selection.
        if (PhotoBrowseFragment.getItems(fragment)[i].type == 3 || PhotoBrowseFragment.getItems(fragment)[i].type == 4 || PhotoBrowseFragment.getItems(fragment)[i].type == 6 || PhotoBrowseFragment.getItems(fragment)[i].type == 5 || PhotoBrowseFragment.getItems(fragment)[i].type == 7 || PhotoBrowseFragment.getItems(fragment)[i].type == 8) {
            // requireActivity throws if the fragment is not attached to an activity.
            val requireActivity: FragmentActivity = fragment.requireActivity()
            ActionRunner.execute(requireActivity, OpenPhotoAction(this, i))
            return
        }
        val requireActivity2: FragmentActivity = fragment.requireActivity()
        ActionRunner.execute(requireActivity2, ItemSelectAction(this, i))
    }
}
