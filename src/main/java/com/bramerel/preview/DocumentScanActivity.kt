package com.bramerel.preview

import android.graphics.BitmapFactory
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.tj.scan.cuteclaw.R
import app.widget.common.view.ConfigRegistry
import app.core.common.util.FolderItem
import app.data.common.util.file.ImageFileUtils

class DocumentScanActivity : AppCompatActivity() {


    // Rotates the current page by -90 degrees, saves it as a new PNG and refreshes that page.
    inner class RotateItemListener : ConfigRegistry.PhotoBrowseFragment {
        override fun rotate() {
            FolderItem.execute(this@DocumentScanActivity) {
                if (photo == null) return@execute
                val editPhoto = photo

                // An empty path list leaves nothing to rotate.
                if (editPhoto!!.paths!!.size > 0) {
                    val editPhoto = photo
                    val options = BitmapFactory.Options()
                    val photoPath =
                        editPhoto!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]

                    var src =
                        BitmapFactory.decodeFile(photoPath, options)

                    var angle = 0
                    angle = FolderItem.readExifRotation(
                        photo!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]

                    )

                    if (angle != 0) {
                        src = FolderItem.applyExifRotation(
                            src,
                            angle
                        )
                    }

                    // BitmapFactory.decodeFile returns null for an unreadable file, so the page
                    // stays unchanged.
                    if (src == null) return@execute

                    // The EXIF angle is applied to the pixels first, so this -90 turn works on the
                    // image as it is shown, not on the raw sensor orientation.
                    src = FolderItem.rotateBitmap(-90, src)
                    if (src == null) return@execute
                    val file = ImageFileUtils.createImageFile(
                        this@DocumentScanActivity,
                        System.currentTimeMillis()
                            .toString() + ".png"
                    )
                    // If saving fails, the page keeps its old path and is not refreshed.
                    if (!FolderItem.saveBitmap(src, file)) {
                        return@execute
                    }
                    // Recycled only after saveBitmap succeeds, because saving still needs the
                    // pixels.
                    src!!.recycle()
                    photo!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] = file.absolutePath
                    adapter!!.notifyItemChanged(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                }
            }
        }
    }

    inner class RotateDispatcher : ConfigRegistry.PhotoBrowseFragment {
        override fun rotate() {
            // In this handler the rotate action opens the retake dialog instead of turning the
            // image.
            FolderItem.execute(this@DocumentScanActivity) {
                showRetakeDialog()
            }


        }
    }

    // Rotates the current edited page by -90 degrees, saves it as a new PNG and refreshes all pages.
    inner class RotateAllListener : ConfigRegistry.PhotoBrowseFragment {
        override fun rotate() {
            FolderItem.execute(this@DocumentScanActivity) {
                if (editedPhoto == null) return@execute
                val editPhoto = editedPhoto

                if (editPhoto!!.paths!!.size > 0) {
                    val editPhoto = editedPhoto
                    val options = BitmapFactory.Options()
                    val photoPath =
                        editPhoto!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]

                    var src =
                        BitmapFactory.decodeFile(photoPath, options)

                    var angle = 0
                    angle = FolderItem.readExifRotation(
                        editedPhoto!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]

                    )

                    if (angle != 0) {
                        src = FolderItem.applyExifRotation(
                            src,
                            angle
                        )
                    }

                    if (src == null) return@execute

                    // The EXIF angle is applied to the pixels first, so this -90 turn works on the
                    // image as it is shown.
                    src = FolderItem.rotateBitmap(-90, src)
                    if (src == null) return@execute
                    val file = ImageFileUtils.createImageFile(
                        this@DocumentScanActivity,
                        System.currentTimeMillis()
                            .toString() + ".png"
                    )
                    if (!FolderItem.saveBitmap(src, file)) {
                        return@execute
                    }
                    src!!.recycle()
                    editedPhoto!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] = file.absolutePath
                    // This refreshes every page, unlike the single-item refresh in
                    // RotateItemListener.
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

}
