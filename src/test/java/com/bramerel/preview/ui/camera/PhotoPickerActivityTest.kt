/*
 * Tests the camera screen: which shots or album picks open the document screen and with how many
 * pages. open() grants the camera and storage permissions, launches the activity and idles;
 * shoot() clicks the shutter and idles. docPages() reads the DocumentScanActivity request, checks
 * its request code 999 and returns its pages, or null when nothing was started. Gallery stands in
 * for MediaStore so the album picker lists chosen files, and the last test round-trips its result
 * back into the picker.
 */
package com.bramerel.preview.ui.camera

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.data.entity.Photo
import com.bramerel.preview.DocumentScanActivity
import com.tj.scan.cuteclaw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoPickerActivityTest {

    /** The gallery's MediaStore rows (the DATA column) for the album picker. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_data")).apply { rows.forEach { addRow(arrayOf(it)) } }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        /**
         * Read at each query, so a test sets it before creating the provider.
         */
        companion object { var rows = listOf<String>() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(intent: Intent): PhotoPickerActivity {
        // Granted before setup, so starting the camera does not stop to request permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val a = Robolectric.buildActivity(PhotoPickerActivity::class.java, intent).setup().get()
        idle()
        return a
    }

    private fun shoot(a: PhotoPickerActivity) {
        a.findViewById<View>(R.id.iv_take_photo).performClick()
        idle()
    }

    /** The pages handed to the document screen, or null if it was not opened. */
    private fun docPages(a: PhotoPickerActivity): List<String>? {
        val next = shadowOf(a).nextStartedActivityForResult ?: return null
        assertEquals(DocumentScanActivity::class.java.name, next.intent.component!!.className)
        assertEquals(999, next.requestCode)
        return next.intent.getParcelableExtra<Photo>("photos")!!.pages
    }

    @Test fun singleShotOpensDocumentWithOnePage() {
        val a = open(Intent().putExtra("contentType", 3))
        shoot(a)
        val pages = docPages(a)!!
        assertEquals(1, pages.size)
        // A single shot in contentType 3 must write a non-empty file.
        assertTrue(File(pages[0]).length() > 0)
    }

    @Test fun idCardNeedsTwoShotsWithFirstSideMarker() {
        val a = open(Intent().putExtra("contentType", 1).putExtra("cardType", "身份证"))
        shoot(a)
        // The first ID card shot opens nothing and switches the marker to the second-side image.
        assertNull(shadowOf(a).nextStartedActivityForResult)
        assertEquals(R.mipmap.camera_idcard_side2, shadowOf(a.findViewById<ImageView>(R.id.iv_market).drawable).createdFromResId)
        shoot(a)
        assertEquals(2, docPages(a)!!.size)
    }

    @Test fun cardPairShowsOneOfTwoAfterFirstShot() {
        val a = open(Intent().putExtra("contentType", 1).putExtra("cardType", "卡证(双拼)"))
        shoot(a)
        assertNull(shadowOf(a).nextStartedActivityForResult)
        val number = a.findViewById<TextView>(R.id.tv_number)
        // The 卡证(双拼) card type counts shots instead, showing 1/2 after the first.
        assertEquals("1/2", number.text.toString())
        assertEquals(View.VISIBLE, number.visibility)
    }

    @Test fun multiShotStopsAtMaxCount() {
        // isSelectorqNumber 3 caps a multi-shot run. Two shots show 完成(2), and the third reaches
        // the cap and opens the document with 3 pages.
        val a = open(Intent().putExtra("contentType", 3).putExtra("isSelectorqNumber", 3))
        a.findViewById<View>(R.id.rb_take_more).performClick()
        shoot(a); shoot(a)
        assertNull(shadowOf(a).nextStartedActivityForResult)
        assertEquals("完成(2)", a.findViewById<TextView>(R.id.tv_more_count).text.toString())
        shoot(a)
        assertEquals(3, docPages(a)!!.size)
    }

    @Test fun flashSwapsIconAndGridShowsAndHides() {
        val a = open(Intent().putExtra("contentType", 3))
        val light = a.findViewById<ImageView>(R.id.iv_cameta_light)
        light.performClick()
        assertEquals(R.mipmap.camera_flash_on, shadowOf(light.drawable).createdFromResId)
        // Each tap flips the icon and the controller's flash mode, from 1 to 2 and back.
        assertEquals(1, a.captureHelper()!!.controller.imageCaptureFlashMode)
        light.performClick()
        assertEquals(R.mipmap.camera_flash_off, shadowOf(light.drawable).createdFromResId)
        assertEquals(2, a.captureHelper()!!.controller.imageCaptureFlashMode)
        val grid = a.findViewById<View>(R.id.iv_cameta_gril)
        grid.performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.gridview).visibility)
        grid.performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.gridview).visibility)
    }

    @Test fun albumResultBringsItsPages() {
        val a = open(Intent().putExtra("contentType", 3))
        val files = (1..3).map { File(a.filesDir, "g$it.jpg").apply { writeBytes(byteArrayOf(1)) }.path }
        Gallery.rows = files
        // Registered under the "media" authority so the album's queries reach Gallery.
        Robolectric.buildContentProvider(Gallery::class.java).create("media")
        a.findViewById<View>(R.id.album_button_one).performClick()
        idle()
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(700, req.requestCode)
        assertEquals(PhotoPreviewActivity::class.java.name, req.intent.component!!.className)
        val album = Robolectric.buildActivity(PhotoPreviewActivity::class.java, req.intent).setup().get()
        idle()
        val grid = album.findViewById<RecyclerView>(R.id.rv_album)
        // Children 0 and 2 are picked, so the pages must be files[0] and files[2] in that order.
        grid.getChildAt(0).performClick()
        grid.getChildAt(2).performClick()
        idle()
        album.findViewById<View>(R.id.tv_album_done).performClick()
        // The album's result code and intent are fed back under request code 700, which opens the
        // document screen.
        shadowOf(a).receiveResult(req.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        assertEquals(listOf(files[0], files[2]), docPages(a))
    }
}
