/*
 * Exercises the document screen against real PNG pages written to the cache dir. page() draws a
 * two-colour picture, and start() wraps n of them in a Photo parcel with contentType, cardType and
 * isEdit extras, then launches the activity. The tests cover page navigation, delete, rotate and
 * crop. They also cover watermarking, both through ContainerActivity and through the card dialog,
 * as well as saving to the database and the menu and exit paths. Asynchronous work is awaited with
 * waitFor, while plain clicks go through tap, which idles the main looper once after clicking.
 */
package com.bramerel.preview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import app.data.db.dao.FileEntryDao
import com.bramerel.data.entity.Photo
import com.scanner.app.ui.touch
import com.google.gson.Gson
import com.tj.scan.cuteclaw.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentScanActivityTest {

    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A real picture in the app's cache dir: left half [left], right half [right]. */
    private fun page(name: String, w: Int = 40, h: Int = 60, left: Int = Color.RED, right: Int = Color.BLUE): String {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // The split is at w / 2: for width 40, columns 0–19 take left and 20–39 take right.
        for (x in 0 until w) for (y in 0 until h) bitmap.setPixel(x, y, if (x < w / 2) left else right)
        val file = File(app.cacheDir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    private fun start(n: Int, type: Int = 0, card: String? = null, edit: Boolean = false): DocumentScanActivity {
        val pages = (1..n).map { page("p$it") }.toMutableList()
        val intent = Intent(app, DocumentScanActivity::class.java)
            .putExtra("photos", Photo(pages, "doc", "name", null, 0, 1L))
            .putExtra("contentType", type).putExtra("cardType", card).putExtra("isEdit", edit)
        // Idling after setup lets posted work such as image loading and the page counter run
        // before any assertion.
        return Robolectric.buildActivity(DocumentScanActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: () -> Boolean) {
        // This runs up to 200 rounds of 25 ms; if the condition never holds, the final assertTrue
        // fails with "timed out".
        for (i in 0 until 200) {
            idle()
            if (what()) return
            Thread.sleep(25)
        }
        assertTrue("timed out", what())
    }

    private fun tap(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }

    private fun clickText(v: View, text: String): Boolean = when {
        // Searches depth-first and clicks the first TextView whose text is exactly text; any stops
        // at that match, so only one view is clicked.
        v is TextView && v.text == text -> v.performClick().let { true }
        v is ViewGroup -> (0 until v.childCount).any { clickText(v.getChildAt(it), text) }
        else -> false
    }

    /**
     * Icons are compared by constantState because each getDrawable call returns a new object; the
     * same resource yields the same state.
     */
    private fun icon(a: Activity, id: Int) = a.findViewById<ImageView>(id).drawable.constantState
    private fun res(a: Activity, id: Int) = a.getDrawable(id)!!.constantState

    /** True where the picture has some light grey pixel (the watermark's colour) on a saturated page. */
    private fun marked(path: String): Boolean {
        val b = BitmapFactory.decodeFile(path)
        // All three channels must exceed 150. Pure red or blue has two channels at 0, so an
        // unmarked page never passes.
        return (0 until b.width).any { x -> (0 until b.height).any { y ->
            val c = b.getPixel(x, y); Color.red(c) > 150 && Color.green(c) > 150 && Color.blue(c) > 150 } }
    }

    @Test
    fun counterAndArrowsFollowThePage() {
        val a = start(3)
        val number = a.findViewById<TextView>(R.id.tv_photo_number)
        val back = a.findViewById<ImageView>(R.id.iv_back_photo)
        val next = a.findViewById<ImageView>(R.id.iv_next_photo)
        assertEquals("1/3", number.text.toString())
        // On page 1 of 3, back is disabled with its off icon, and next is enabled with its on
        // icon.
        assertFalse(back.isEnabled); assertEquals(res(a, R.mipmap.ic_page_back_off), icon(a, R.id.iv_back_photo))
        assertTrue(next.isEnabled); assertEquals(res(a, R.mipmap.ic_page_next_on), icon(a, R.id.iv_next_photo))
        tap(a, R.id.iv_next_photo)
        assertEquals("2/3", number.text.toString())
        assertTrue(back.isEnabled && next.isEnabled)
        assertEquals(res(a, R.mipmap.ic_page_back_on), icon(a, R.id.iv_back_photo))
        tap(a, R.id.iv_next_photo)
        assertEquals("3/3", number.text.toString())
        assertFalse(next.isEnabled); assertEquals(res(a, R.mipmap.ic_page_next_off), icon(a, R.id.iv_next_photo))
        assertTrue(back.isEnabled)
        tap(a, R.id.iv_back_photo)
        assertEquals("2/3", number.text.toString())
    }

    @Test
    fun deleteRemovesTheCurrentPage() {
        val a = start(3)
        val pages = a.photo!!.pages!!.toList()
        tap(a, R.id.iv_next_photo)
        touch(a.findViewById(R.id.iv_delete))
        // Deleting page 2 of 3 keeps pages 1 and 3, and the counter shows the new position over
        // the new count.
        assertEquals(listOf(pages[0], pages[2]), a.photo!!.pages)
        assertEquals("2/2", a.findViewById<TextView>(R.id.tv_photo_number).text.toString())
    }

    @Test
    fun rotateWritesANewPngTurnedLeft() {
        val a = start(1)
        val old = a.photo!!.pages!![0]
        tap(a, R.id.tv_rotate)
        val now = a.photo!!.pages!![0]
        // Rotation does not overwrite the page: the path changes to a new PNG, and the old file
        // keeps its 40-pixel width.
        assertNotEquals(old, now)
        assertTrue(now.endsWith(".png"))
        val b = BitmapFactory.decodeFile(now)
        // A 40x60 page turned a quarter becomes 60x40. y=5 lies in the top half of the 40-pixel
        // height and y=35 in the bottom half.
        assertEquals(60, b.width); assertEquals(40, b.height)
        // Turned by -90: the blue right half is now on top, the red left half below.
        assertTrue(Color.blue(b.getPixel(30, 5)) > 200 && Color.red(b.getPixel(30, 5)) < 60)
        assertTrue(Color.red(b.getPixel(30, 35)) > 200 && Color.blue(b.getPixel(30, 35)) < 60)
        assertEquals(40, BitmapFactory.decodeFile(old).width)
    }

    @Test
    fun cropReplacesThePageInPhotoAndCropCopy() {
        val a = start(2)
        tap(a, R.id.tv_agin_shoot)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.fl_crop).visibility)
        // Opening crop copies photo's pages into cropPhoto, and confirming writes the new path
        // into both lists.
        assertEquals(a.photo!!.pages, a.cropPhoto!!.pages)
        val old = a.photo!!.pages!![0]
        tap(a, R.id.iv_corp_complate)
        val now = a.photo!!.pages!![0]
        assertNotEquals(old, now)
        assertEquals(now, a.cropPhoto!!.pages!![0])
        val b = BitmapFactory.decodeFile(now)
        // The frame is inset from the view's edges, so the cut is smaller than the page.
        assertTrue(b.width <= 40 && b.height <= 60 && b.width * b.height < 40 * 60)
        assertEquals(View.GONE, a.findViewById<View>(R.id.fl_crop).visibility)
    }

    @Test
    fun watermarkScreenResultReplacesTheSavedPage() {
        val a = start(3)
        tap(a, R.id.iv_next_photo)
        tap(a, R.id.tv_wate_matermark)
        val sent = shadowOf(a).nextStartedActivityForResult
        // The watermark screen is started with request code 600 and answers with result code 601.
        assertEquals(600, sent.requestCode)
        assertEquals(ContainerActivity::class.java.name, sent.intent.component!!.className)
        // Moving away from page 2 checks that the result replaces the page that was current when
        // the watermark screen opened, not the one shown now.
        tap(a, R.id.iv_back_photo)

        // The container is built from the exact intent the document screen sent, so it sees the
        // same pages.
        val c = Robolectric.buildActivity(ContainerActivity::class.java, sent.intent).setup().get()
        c.findViewById<EditText>(R.id.et_watermark).setText("MARK")
        tap(c, R.id.tv_watermark_sure)
        assertEquals(601, shadowOf(c).resultCode)
        val result = shadowOf(c).resultIntent
        val marked = result.getParcelableExtra<Photo>("photos")!!.pages!![0]
        assertTrue(marked(marked))

        val before = a.photo!!.pages!!.toList()
        shadowOf(a).receiveResult(sent.intent, 601, result)
        assertEquals(listOf(before[0], marked, before[2]), a.photo!!.pages)
    }

    @Test
    fun twoSidedCardFillsBothImagesAndWatermarkMarksEveryPage() {
        // contentType 1 with cardType 身份证 shows the two-image scroll view, whose images load
        // asynchronously.
        val a = start(2, 1, "身份证")
        assertEquals(View.VISIBLE, a.findViewById<NestedScrollView>(R.id.nv_img_two).visibility)
        waitFor { a.findViewById<ImageView>(R.id.iv_one).drawable != null && a.findViewById<ImageView>(R.id.iv_two).drawable != null }

        val originals = a.photo!!.pages!!.toList()
        tap(a, R.id.tv_wate_matermark)
        // In this mode the watermark button opens a text dialog instead of ContainerActivity.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog.window!!.decorView)!!.setText("MARK")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until every saved page is a new file and editedPhoto points at the same pages.
        // photo must still hold the originals.
        waitFor { a.savedPhoto?.pages?.none { it in originals } == true && a.editedPhoto!!.pages == a.savedPhoto!!.pages }
        assertEquals(2, a.savedPhoto!!.pages!!.size)
        assertTrue(a.savedPhoto!!.pages!!.all { marked(it) })
        assertEquals(originals, a.photo!!.pages)

        tap(a, R.id.tv_wate_matermark)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // An empty watermark text clears savedPhoto and puts editedPhoto back to the original
        // pages.
        findEdit(dialog.window!!.decorView)!!.setText("")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(a.savedPhoto)
        assertEquals(originals, a.editedPhoto!!.pages)
    }

    private fun findEdit(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun completeSavesOneRecordAndReturns999() {
        val a = start(2, 1, "护照")
        val pages = a.photo!!.pages!!.toList()
        tap(a, R.id.ly_complte)
        // The result code and finishing come at once, but the record is written later, hence the
        // wait on the DAO.
        assertEquals(999, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        val dao = a.getRepository().photoDao
        waitFor { runBlocking { dao.queryAll() }.isNotEmpty() }
        val rows = runBlocking { dao.queryAll() }
        assertEquals(1, rows.size)
        // data holds the page paths as Gson JSON of the list, and size is the total of the files'
        // lengths in bytes.
        assertEquals(Gson().toJson(pages), rows[0].data)
        assertEquals(pages.sumOf { File(it).length() }, rows[0].size)
        assertEquals(1, rows[0].contentType)
        assertEquals("护照", rows[0].cardType)
    }

    private fun save(a: DocumentScanActivity) {
        tap(a, R.id.iv_more)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is invoked directly with the item whose id is 1.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(1))
        idle()
    }

    @Test
    fun menuSaveReturnsByMode() {
        // contentType 2 finishes with 999 and no extras. contentType 4 also returns the pages in
        // the result intent.
        val wine = start(1, 2)
        save(wine)
        waitFor { wine.isFinishing }
        assertEquals(999, shadowOf(wine).resultCode)
        assertNull(shadowOf(wine).resultIntent.extras)

        val exam = start(2, 4)
        save(exam)
        waitFor { exam.isFinishing }
        assertEquals(999, shadowOf(exam).resultCode)
        assertEquals(exam.photo!!.pages, shadowOf(exam).resultIntent.getParcelableExtra<Photo>("photos")!!.pages)
        // Two file entries exist after the first two saves, and still two after the isEdit save,
        // which instead returns 1009 with the photo.
        assertEquals(2, runBlocking { FileEntryDao(app).queryAll() }.size)

        val edit = start(1, 0, edit = true)
        save(edit)
        assertTrue(edit.isFinishing)
        assertEquals(1009, shadowOf(edit).resultCode)
        assertNotNull(shadowOf(edit).resultIntent.getParcelableExtra<Photo>("photos"))
        assertEquals(2, runBlocking { FileEntryDao(app).queryAll() }.size)
    }

    @Test
    fun exitDialogFinishesTheScreen() {
        val a = start(1)
        // Back opens a confirmation dialog instead of finishing; only its 确定 button finishes the
        // screen.
        touch(a.findViewById(R.id.iv_back))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(a.isFinishing)
        assertTrue(clickText(dialog.window!!.decorView, "确定"))
        assertTrue(a.isFinishing)
    }
}
