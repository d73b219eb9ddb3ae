/*
 * Builds each page in code as an ImageView that fills the pager, and has Glide load that
 * position's path into it on every bind.
 */
package scanapp.adapter.common.pager

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/** Pager pages: one full-size image per path. setData keeps the caller's list itself. */
class PreviewPagerAdapter(private val context: Context) :
    RecyclerView.Adapter<PreviewPagerAdapter.PageHolder>() {

    private var data: MutableList<String> = mutableListOf()

    fun setData(list: MutableList<String>?) {
        // Null becomes an empty list, so the pager shows no pages; every page is then rebound.
        data = list ?: mutableListOf()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val image = ImageView(context)
        image.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // FIT_CENTER scales the whole image to fit inside the page, keeps its aspect ratio and
        // centres it.
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        return PageHolder(image)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        Glide.with(context).load(data[position]).into(holder.image)
    }

    override fun getItemCount() = data.size

    class PageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
