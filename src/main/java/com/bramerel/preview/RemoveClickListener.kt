package com.bramerel.preview

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.core.common.util.FolderItem.execute as confirm
import com.bumptech.glide.Glide
import com.tj.scan.cuteclaw.R

@SuppressLint("SetTextI18n")
class RemoveClickListener(private val activity: DocumentScanActivity) : View.OnClickListener {
    override fun onClick(v: View) {
       confirm(activity) {
            val photo = activity.photo
            if (photo != null) {
                // currentItem must index an existing page, or removeAt would throw
                // IndexOutOfBoundsException.
                if (photo.pages!!.size > activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    photo.pages!!.removeAt(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    val editedPhoto = activity.editedPhoto
                    // The edited and cropped lists drop the same index so they stay aligned with
                    // photo.pages; each gets its own size check because it may be shorter.
                    if (editedPhoto != null && editedPhoto.pages!!.size > activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                        editedPhoto.pages!!.removeAt(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    }
                    val croppedPhoto = activity.cropPhoto
                    if (croppedPhoto != null && croppedPhoto.pages!!.size > activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                        croppedPhoto.pages!!.removeAt(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    }
                    activity.imageAdapter.notifyDataSetChanged()
                    // Deleting the last path closes the screen.
                    if (photo.pages!!.size == 0) {
                        activity.findViewById<TextView>(R.id.tv_photo_number).text = "0/0"
                        activity.finish()
                    } else {
                        // The label counts from 1, as onPageSelected and the plain delete write
                        // it: with 3 paths left on the first page it reads "1/3", on the second "2/3".
                        val currentItem = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1
                        activity.findViewById<TextView>(R.id.tv_photo_number).text = "$currentItem/" + photo.pages!!.size
                        // The first image goes to iv_one, every later one to iv_two
                        val size = activity.photo!!.pages!!.size
                        // Each later path overwrites iv_two, so iv_two ends up showing the last
                        // path.
                        for (i in 0 until size) {
                            if (i == 0) {
                                Glide.with(activity).load(activity.photo!!.pages!![i]).into(activity.findViewById<ImageView>(R.id.iv_one))
                            } else {
                                Glide.with(activity).load(activity.photo!!.pages!![i]).into(activity.findViewById<ImageView>(R.id.iv_two))
                            }
                        }
                    }
                }
            }
        }
    }
}
