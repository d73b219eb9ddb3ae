/*
 * Binds a list of ViewContainer cells to a grid, choosing the layout by each cell's type.
 * Selection is kept apart from the data as a set of adapter positions, and is read only while a
 * cell binds. The span rule is held until the adapter is attached to a RecyclerView with a
 * GridLayoutManager, so setGridSpanSizeLookup may be called before or after attaching. Clicks are
 * wired to one child per cell and report the holder's current position.
 */
package com.app.core.modules.ui.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tj.scan.cuteclaw.R

/**
 * Grid of the picker: the camera tile (type 4, child iv_add) and image cells (type 1, child
 * item_view, the selection box). Child clicks go to the listener with the cell's position.
 */
class ImagePickerAdapter(
    private val context: Context,
    val data: List<ViewContainer>,
    fromStatus: Int
) : RecyclerView.Adapter<ImagePickerAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holds adapter positions, not urls, and is consulted only in onBindViewHolder.
     */
    private val selected = mutableSetOf<Int>()
    private var recyclerView: RecyclerView? = null
    private var spanSizeLookup: ((GridLayoutManager, Int, Int) -> Int)? = null
    private var childClickListener: ((ImagePickerAdapter, View, Int) -> Unit)? = null

    /** Clears every selection mark. */
    fun refresh() {
        selected.clear()
        notifyDataSetChanged()
    }

    /**
     * Calls no notify method, so a change shows only once the caller rebinds that position or
     * calls refresh.
     */
    fun setItemSelected(position: Int, isSelected: Boolean) {
        if (isSelected) selected.add(position) else selected.remove(position)
    }

    fun setGridSpanSizeLookup(lookup: (GridLayoutManager, Int, Int) -> Int) {
        spanSizeLookup = lookup
        // If the adapter is already attached this takes effect now; otherwise
        // onAttachedToRecyclerView applies it later.
        applySpanSizeLookup()
    }

    fun setOnItemChildClickListener(listener: (ImagePickerAdapter, View, Int) -> Unit) {
        childClickListener = listener
    }

    private fun applySpanSizeLookup() {
        // Returns without effect while the adapter is not attached or the layout manager is not a
        // GridLayoutManager.
        val manager = recyclerView?.layoutManager as? GridLayoutManager ?: return
        val lookup = spanSizeLookup ?: return
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The caller's rule receives the manager, the cell's view type and its position, so it
            // can size the camera tile apart from image cells.
            override fun getSpanSize(position: Int): Int = lookup(manager, getItemViewType(position), position)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        applySpanSizeLookup()
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = data[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Any type other than 4 gets the image cell layout.
        val layout = if (viewType == 4) R.layout.item_image_picker_camera else R.layout.item_image_picker
        return Holder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        val child = holder.itemView.findViewById<View>(if (item.type == 4) R.id.iv_add else R.id.item_view)
        child.setOnClickListener { v ->
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) childClickListener?.invoke(this, v, pos)
        }
        // The camera tile has no selection state and no image to load.
        if (item.type != 4) {
            child.isSelected = position in selected
            Glide.with(context).load(item.url).into(holder.itemView.findViewById<ImageView>(R.id.iv_image))
        }
    }
}
