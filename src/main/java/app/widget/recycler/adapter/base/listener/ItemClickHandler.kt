/*
 * Receives the adapter, the clicked view and the position that the adapter passes on.
 */
package app.widget.recycler.adapter.base.listener

import android.view.View
import app.widget.recycler.adapter.base.RecyclerAdapter

fun interface ItemClickHandler {
    fun onItemClick(adapter: RecyclerAdapter<*, *>, view: View, i: Int)
}
