package app.widget.recycler.adapter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.widget.recycler.adapter.base.listener.ItemClickHandler

/** A list adapter over [data] that hands item clicks to [itemClickHandler]. */
abstract class RecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = ArrayList()
    var itemClickHandler: ItemClickHandler? = null

    /** Shows [list] (kept by reference, so changes to it show on the next notify). */
    fun updateData(list: MutableList<T>) {
        data = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    /** Called by the item views: hands the click on. */
    open fun onItemClick(view: View, position: Int) {
        itemClickHandler?.onItemClick(this, view, position)
    }
}
