/*
 * Binds folder and document records to rows and keeps a list of the data indexes that pass the
 * name filter. Each shown row maps back to its data index for clicks, long presses and checks.
 * Thumbnails come through Glide from the first path in a document's JSON data, while folders and
 * documents without data get a fixed icon. Changing select mode or the query redraws the whole
 * list.
 */
package app.ui.main.files.folder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.db.entity.FileEntry
import app.widget.recycler.adapter.base.RecyclerAdapter
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.tj.scan.cuteclaw.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The documents list: folders and documents of one level. Positions handed on are indexes into
 * [data], also while [query] hides the names that do not contain it. In select mode a click
 * toggles the item's check instead.
 */
class FileEntryAdapter : RecyclerAdapter<FileEntry, FileEntryAdapter.Holder>() {

    var selectMode = false
        private set
    var query = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /** A long press hands on the item's index. */
    var onLongClick: ((Int) -> Unit)? = null
    /**
     * Rebuilt on every getItemCount call, and onBindViewHolder reads the mapping from the last
     * count. For example, with query "ab" and names ab1, x and cab, it becomes [0, 2].
     */
    private var shown: List<Int> = emptyList()
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    /** Switches select mode; entering it clears every check. */
    fun setSelectMode(on: Boolean) {
        // Only entering select mode clears the checks, so a new selection starts empty; leaving it
        // keeps the checks as they are.
        if (on) data.forEach { it.isCheck = false }
        selectMode = on
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        shown = data.indices.filter { query.isEmpty() || data[it].name?.contains(query) == true }
        return shown.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_file_entry, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The row position is translated to a data index here, and the click handlers below hand
        // on that index rather than the row position.
        val index = shown[position]
        val entry = data[index]
        holder.name.text = entry.name
        holder.time.text = timeFormat.format(Date(entry.time))
        holder.check.visibility = if (selectMode) View.VISIBLE else View.GONE
        holder.check.isSelected = entry.isCheck
        // A document's data is parsed as a JSON array of file paths, and only its first path
        // becomes the thumbnail.
        val first = if (entry.isFolder || entry.data.isNullOrEmpty()) null
        else Gson().fromJson(entry.data, Array<String>::class.java).firstOrNull()
        if (first == null) {
            // Clearing cancels any Glide load still pending for this recycled row, which would
            // otherwise replace the fixed icon when it finished.
            Glide.with(holder.icon).clear(holder.icon)
            holder.icon.setImageResource(if (entry.isFolder) R.drawable.files_folder else R.drawable.files_doc)
        } else {
            Glide.with(holder.icon).load(File(first)).placeholder(R.drawable.files_doc).into(holder.icon)
        }
        holder.itemView.setOnClickListener {
            if (selectMode) {
                entry.isCheck = !entry.isCheck
                // Redraws only this row. The check lives on the entry, so it stays correct after
                // the row is recycled.
                notifyItemChanged(holder.adapterPosition)
            } else {
                onItemClick(it, index)
            }
        }
        holder.itemView.setOnLongClickListener {
            onLongClick?.invoke(index)
            true
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_file_icon)
        val name: TextView = view.findViewById(R.id.tv_file_name)
        val time: TextView = view.findViewById(R.id.tv_file_time)
        val check: ImageView = view.findViewById(R.id.iv_file_check)
    }
}
