/*
 * Exercises the "more" menu of PhotoDetailActivity: saving as a PDF or as gallery images, the
 * all-files-access round trip, sharing and renaming. open wraps picture files in a Photo named
 * "doc". pick clicks the header button and then a row of the fragment returned by getFileType,
 * idling the looper after each click. ShadowPdfDocument replaces PdfDocument, so the written "PDF"
 * is a text list of page numbers and sizes that a test can read back.
 */
package com.meltenix.photoconvert.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.cookie.core.util.allFiles
import app.data.db.dao.FileEntryDao
import app.data.db.entity.FileEntry
import com.bramerel.data.entity.Photo
import com.google.gson.Gson
import com.tj.scan.cuteclaw.R
import common.core.util.tools.SpHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** PdfDocument's drawing is native, which Robolectric lacks: pages draw on a bitmap, writeTo lists their sizes. */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    /**
     * Holds one "number:widthxheight" entry per finished page, in finish order. writeTo joins the
     * entries with ", ".
     */
    private val sizes = mutableListOf<String>()

    /**
     * Builds a real Page through its non-public constructor by reflection. The page is backed by a
     * bitmap canvas of the page's size, so the activity can draw on it.
     */
    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page = ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
        ClassParameter.from(Canvas::class.java, Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888))),
        ClassParameter.from(PdfDocument.PageInfo::class.java, info))

    @Implementation
    fun finishPage(page: PdfDocument.Page) { sizes += "${page.info.pageNumber}:${page.info.pageWidth}x${page.info.pageHeight}" }

    @Implementation
    fun writeTo(out: OutputStream) = out.write(sizes.joinToString().toByteArray())

    /**
     * Nothing native is held, so there is nothing to release.
     */
    @Implementation
    fun close() {}
}

@RunWith(RobolectricTestRunner::class)
class PhotoDetailActivityTest {

    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Pictures are always 2 pixels high and w wide, so pages differ by width. For example, a.png
     * at 4 and b.png at 5 give "1:4x2, 2:5x2".
     */
    private fun picture(name: String, w: Int = 2) = File(RuntimeEnvironment.getApplication().filesDir, name).also {
        ImageIO.write(BufferedImage(w, 2, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    private fun open(pages: List<File>, id: Int = 0): PhotoDetailActivity {
        // The saves name their files after "doc": doc.pdf, doc_1.png. The id extra selects the
        // record that rename updates.
        val photo = Photo(pages.map { it.absolutePath }.toMutableList(), "t", "doc", null, 0, 7L)
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity::class.java)
            .putExtra("photos", photo).putExtra("id", id)
        return Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
    }

    /** Header "more", then the PhotoPicker row. */
    private fun pick(activity: PhotoDetailActivity, row: Int) {
        activity.findViewById<View>(R.id.tv_header_more).performClick()
        looper.idle()
        // getFileType returns the picker fragment. requireView throws until that fragment has a
        // view, which is why the looper is idled after the header click.
        activity.getFileType()!!.requireView().findViewById<View>(row).performClick()
        looper.idle()
    }

    /** All-files access (Android 11+; the check reads the first external dir). */
    private fun allFilesAccess() {
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun saveAsPdfWritesOnePagePerPicture() {
        allFilesAccess()
        pick(open(listOf(picture("a.png", 4), picture("b.png", 5))), R.id.tv_picker_pdf)
        // The file lands under 扫描 in the public Documents folder. Through the shadow, its content
        // lists both pages in order with their sizes.
        val pdf = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "扫描/doc.pdf")
        assertEquals("1:4x2, 2:5x2", pdf.readText())
    }

    @Test
    fun saveImagesCopiesEveryPictureToTheGallery() {
        allFilesAccess()
        val pages = listOf(picture("a.png", 4), picture("b.png", 5))
        pick(open(pages), R.id.tv_picker_images)
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "扫描")
        // Each copy must match its source byte for byte and is numbered from 1 in page order.
        pages.forEachIndexed { i, f -> assertArrayEquals(f.readBytes(), File(dir, "doc_${i + 1}.png").readBytes()) }
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun savesRunOnReturnFromTheAllFilesAccessPageOnceAccessIsGiven() {
        val activity = open(listOf(picture("a.png", 4)))
        val documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        for ((row, saved) in listOf(R.id.tv_picker_images to File(pictures, "扫描/doc_1.png"), R.id.tv_picker_pdf to File(documents, "扫描/doc.pdf"))) {
            // Access is withheld before each row, so the save first asks for it. Clicking sure
            // then opens the settings page for a result.
            allFiles(false)
            pick(activity, row)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
            val settings = shadowOf(activity).nextStartedActivityForResult
            // The first return, still without access, must show the 无法使用文件权限 toast and save
            // nothing. The second return passes the same code 0 after access is granted, and the
            // pending save must then run.
            shadowOf(activity).receiveResult(settings.intent, 0, null)
            assertEquals("无法使用文件权限" to false, ShadowToast.getTextOfLatestToast() to saved.exists())
            allFiles(true)
            shadowOf(activity).receiveResult(settings.intent, 0, null)
            assertTrue(saved.exists())
        }
    }

    @Test
    fun shareSendsOneFileOrMany() {
        val one = open(listOf(picture("a.png")))
        pick(one, R.id.tv_picker_share)
        // The started intent carries the send intent in EXTRA_INTENT. With one page it is
        // ACTION_SEND with image/png and a single EXTRA_STREAM.
        val single = shadowOf(one).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the last path segment is compared, because the rest of the Uri depends on how the
        // activity exposes the file.
        val uri = single.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.substringAfterLast('/')
        assertEquals(listOf(Intent.ACTION_SEND, "image/png", "a.png"), listOf(single.action, single.type, uri))

        val two = open(listOf(picture("a.png"), picture("b.png")))
        pick(two, R.id.tv_picker_share)
        // With two pages it is ACTION_SEND_MULTIPLE, and its stream list keeps page order.
        val many = shadowOf(two).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.action)
        val uris = many.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.path!!.substringAfterLast('/') }
        assertEquals(listOf("a.png", "b.png"), uris)
    }

    @Test
    fun renameStoresTheNewNameInTheRecordAndItsChildJson() {
        val dao = FileEntryDao(RuntimeEnvironment.getApplication())
        val doc = FileEntry().apply { name = "doc"; time = 7L; data = "[]" }
        // The folder record holds doc only inside its childJson. Rename must change that child and
        // the photo's name while the folder keeps its own name.
        val folder = FileEntry().apply { name = "folder"; isFolder = true; childJson = Gson().toJson(listOf(doc)) }
        // insert returns the new row id, which is passed to the activity as the id extra.
        val id = runBlocking { dao.insert(folder) }.toInt()
        val activity = open(listOf(picture("a.png")), id)
        pick(activity, R.id.tv_picker_rename)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = dialog.findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText
        assertEquals("doc", input.text.toString())
        input.setText("renamed")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val stored = { runBlocking { dao.query(id) }!! }
        // The update completes asynchronously. childJson is therefore polled up to 100 times, with
        // a looper idle and a 20 ms sleep between checks, before the assertions run.
        for (i in 0 until 100) if (!stored().childJson.contains("renamed")) { looper.idle(); Thread.sleep(20) }
        val child = Gson().fromJson(stored().childJson, Array<FileEntry>::class.java)[0]
        assertEquals(listOf("folder", "renamed", "renamed"), listOf(stored().name, child.name, activity.getPhoto()!!.name))
        // Rename must also set the "isrefresh" preference flag.
        assertTrue(SpHelper.getBoolean("isrefresh"))
    }
}
