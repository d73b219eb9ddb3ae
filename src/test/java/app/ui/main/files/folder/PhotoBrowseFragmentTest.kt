/*
 * Drives the file browser tab of MainActivity against a real FileEntryDao: records are stored
 * first, then the tab is opened and the test waits for fragment.Pages to reach the stored count. A
 * folder keeps its children as a JSON array of FileEntry in childJson, and a document keeps its
 * page paths as a JSON array in data. The tests cover making folders at each level, moving down
 * and back, opening documents, the six sort orders, search and deleting checked items. Rows are
 * read from the RecyclerView by their shown name, so only rows laid out on screen are seen.
 */
package app.ui.main.files.folder

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.data.db.dao.FileEntryDao
import app.data.db.entity.FileEntry
import com.bramerel.data.entity.Photo
import com.google.gson.Gson
import com.meltenix.photoconvert.ui.PhotoDetailActivity
import com.scanner.app.ui.MainActivity
import com.tj.scan.cuteclaw.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoBrowseFragmentTest {

    /**
     * Built on the application context, so records inserted here are the ones the tab loads.
     */
    private val dao = FileEntryDao(RuntimeEnvironment.getApplication())
    private val looper get() = shadowOf(Looper.getMainLooper())
    private lateinit var main: MainActivity
    private lateinit var fragment: PhotoBrowseFragment

    private fun store(name: String, time: Long, folder: Boolean = false, data: String? = null, type: Int = 0) =
        FileEntry().also {
            it.name = name; it.time = time; it.isFolder = folder; it.type = type
            // Folders keep children in childJson and documents keep pages in data, so the one
            // value goes to whichever field the kind uses.
            if (folder) it.childJson = data else it.data = data
            runBlocking { dao.insert(it) }
        }

    /** A document's pages as stored: files of these many bytes. */
    private fun pages(vararg bytes: Int) = Gson().toJson(bytes.map {
        // Each page is a zero-filled temp file of the given size, so size sorting can be driven by
        // byte counts.
        File.createTempFile("page", ".jpg", RuntimeEnvironment.getApplication().filesDir).apply { writeBytes(ByteArray(it)) }.path })

    private fun waitFor(done: () -> Boolean) {
        // Polls up to 200 times, 20 ms apart, idling the main looper each round so work posted
        // back from background loading gets run.
        for (i in 0 until 200) { looper.idle(); if (done()) return; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /** MainActivity, second tab, once the stored records are shown. */
    private fun openFiles(count: Int) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_main_files).performClick()
        // The tag "tab1" names the fragment shown after tv_main_files is clicked; the cast fails
        // if it is not a PhotoBrowseFragment.
        fragment = main.supportFragmentManager.findFragmentByTag("tab1") as PhotoBrowseFragment
        waitFor { fragment.Pages.size == count }
    }

    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private fun shown(id: Int) = view(id).visibility == View.VISIBLE
    private fun items(): Map<String, View> {
        looper.idle()
        val list = view(R.id.rv_files) as RecyclerView
        // Only rows currently attached to the RecyclerView count, keyed by name, so two rows with
        // one name would collapse into one entry.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tv_file_name).text.toString() }
    }

    private fun row(name: String) = items().getValue(name)
    private fun rows() = items().keys.toList()
    private fun title() = (view(R.id.tv_files_title) as TextView).text.toString()
    /**
     * The level, the title text and whether the given bar is visible, in one list so a single
     * assert compares them.
     */
    private fun state(bar: Int) = listOf(fragment.currentLevel, title(), shown(bar))

    /** Types [text] into the latest input dialog and confirms. */
    private fun confirm(text: String? = null) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The input dialog's custom frame holds the EditText as its first child.
        if (text != null) (dialog.findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText).setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
    }

    private fun stored() = runBlocking { dao.queryAll() }

    @Test
    fun newFolderAtLevelZeroIsStoredAndShownOnTopAndKeepsASubFolderMadeAtOnce() {
        store("doc", 1)
        openFiles(1)
        view(R.id.iv_add_fold).performClick()
        confirm("工作")
        waitFor { fragment.Pages.size == 2 }
        val record = stored().single { it.name == "工作" }
        // A top-level folder is stored with type 0, and the first entry of Pages carries the
        // record's database id as its position.
        assertEquals(listOf(true, 0, record.id), listOf(record.isFolder, record.type, fragment.Pages[0].position))
        assertEquals(listOf("工作", "doc"), rows())
        row("工作").performClick()
        view(R.id.iv_add_fold).performClick()
        confirm("合同归档")
        // A sub-folder made inside the new folder at once is saved into that record's childJson
        // and is still there after the tab is loaded again.
        waitFor { stored().single { it.name == "工作" }.childJson != null }
        openFiles(2)
        row("工作").performClick()
        assertEquals(listOf("合同归档"), rows())
    }

    @Test
    fun openFolderAddSubFolderToItsChildJsonGoDownAndBack() {
        store("P", 2, folder = true)
        store("other", 1)
        openFiles(2)
        row("P").performClick()
        // Opening P moves to level 1, shows P as the title and brings up the back bar.
        assertEquals(listOf(1, "P", true), state(R.id.tv_back_level))
        view(R.id.iv_add_fold).performClick()
        confirm("C")
        waitFor { stored()[0].childJson != null }
        val child = Gson().fromJson(stored()[0].childJson, Array<FileEntry>::class.java).single()
        // The sub-folder is written into P's childJson rather than stored as a record of its own,
        // and gets type 1 where a top-level folder gets 0.
        assertEquals(listOf("C", true, 1), listOf(child.name, child.isFolder, child.type))
        assertEquals(listOf("C"), rows())
        row("C").performClick()
        // At level 2 the add-folder button is not shown, and the empty folder C lists no rows.
        assertEquals(listOf(2, "C", false, 0), state(R.id.iv_add_fold) + rows().size)
        view(R.id.tv_back_level).performClick()
        assertEquals(listOf(1, "P", true), state(R.id.iv_add_fold))
        assertEquals(listOf("C"), rows())
        view(R.id.tv_back_level).performClick()
        // Back at level 0 the title returns to 我的文档 and the back bar is hidden.
        assertEquals(listOf(0, "我的文档", false), state(R.id.tv_back_level))
        assertEquals(listOf("P", "other"), rows())
    }

    @Test
    fun openingADocumentStartsTheDetailWithItsPhotosAndId() {
        val inner = FileEntry().apply { name = "inner"; time = 4; data = "[\"/p/c.jpg\"]" }
        val folder = store("F", 3, folder = true, data = Gson().toJson(listOf(inner)))
        val doc = store("contract", 2, data = "[\"/p/a.jpg\",\"/p/b.jpg\"]")
        // A type 3 record opens as 拍图识字 and, unlike the type 0 document, without an id extra.
        store("ocr", 1, data = "[\"/p/t.jpg\"]", type = 3)
        openFiles(3)
        row("contract").performClick()
        var started = shadowOf(main).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name to doc.id, started.component!!.className to started.getIntExtra("id", -1))
        var photo: Photo = started.getParcelableExtra("photos")!!
        // The pages come from the JSON array stored in data, in stored order.
        assertEquals(listOf(listOf("/p/a.jpg", "/p/b.jpg"), "文档扫描"), listOf(photo.pages, photo.type))

        row("ocr").performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals("拍图识字", started.getParcelableExtra<Photo>("photos")!!.type)
        assertEquals(false, started.hasExtra("id"))

        // Inside a folder the id is the top-level record's.
        row("F").performClick()
        row("inner").performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals(folder.id, started.getIntExtra("id", -1))
        photo = started.getParcelableExtra("photos")!!
        // The photo's level is 1 because inner was opened one folder down.
        assertEquals(listOf(listOf("/p/c.jpg"), 1), listOf(photo.pages, photo.level))
    }

    @Test
    fun listShowsTheStoredRecordsNewestFirstThenInTheSixSortOrders() {
        store("北", 1, data = pages(4871))
        store("阿", 3, data = pages(20000, 30000))
        store("长", 2, data = pages(64257))
        openFiles(3)
        // Times 3, 2 and 1 give this order before any sort is chosen.
        assertEquals(listOf("阿", "长", "北"), rows())
        // The ascending letter order 阿, 北, 长 matches their pinyin a, bei, chang; size order rests
        // on page bytes of 4871 for 北, 20000 and 30000 for 阿, and 64257 for 长.
        val orders = listOf(
            R.id.tv_sort_initial_letter_asc to listOf("阿", "北", "长"),
            R.id.tv_sort_initial_letter_des to listOf("长", "北", "阿"),
            R.id.tv_sort_file_size_asc to listOf("北", "阿", "长"),
            R.id.tv_sort_file_size_des to listOf("长", "阿", "北"),
            R.id.tv_sort_time_old to listOf("北", "长", "阿"),
            R.id.tv_sort_time_new to listOf("阿", "长", "北"),
        )
        for ((option, expected) in orders) {
            view(R.id.iv_sort).performClick()
            looper.idle()
            // Each option is tapped in the sort sheet the fragment keeps in sortEntry, which must
            // exist once iv_sort has been clicked and the looper idled.
            fragment.sortEntry!!.requireView().findViewById<View>(option).performClick()
            assertEquals(expected, rows())
        }
    }

    @Test
    fun searchFiltersAndTheSearchBarOpensEmpty() {
        store("contract", 2)
        store("invoice", 1)
        openFiles(2)
        view(R.id.iv_search).performClick()
        // Opening search swaps the top bar for the search bar.
        assertTrue(shown(R.id.ly_search) && !shown(R.id.ly_top))
        (view(R.id.et_search_content) as EditText).setText("con")
        // Typing con leaves only contract, with no button pressed.
        assertEquals(listOf("contract"), rows())
        // Edit mode hides the bar, the query still typed; the next search opens empty.
        row("contract").performLongClick()
        view(R.id.tv_edit_cancel).performClick()
        view(R.id.iv_search).performClick()
        assertEquals("", (view(R.id.et_search_content) as EditText).text.toString())
    }

    @Test
    fun deleteRemovesCheckedDocumentsRecordsAndFilesAndKeepsFolders() {
        val (a, b, kept) = listOf("a", "b", "c").map { File(RuntimeEnvironment.getApplication().filesDir, it).apply { writeText("x") } }
        store("F", 3, folder = true)
        store("del", 2, data = Gson().toJson(listOf(a.path, b.path)))
        store("keep", 1, data = Gson().toJson(listOf(kept.path)))
        openFiles(3)
        // The long click enters select mode on del; clicking F then acts in that mode, yet the
        // folder record survives the delete.
        row("del").performLongClick()
        row("F").performClick()
        view(R.id.tv_delete).performClick()
        confirm()
        // The delete completes asynchronously, so the test waits for both the database and the top
        // file bar.
        waitFor { stored().size == 2 && !shown(R.id.ly_top_file) }
        assertEquals(setOf("F", "keep"), stored().map { it.name }.toSet())
        // Every page file of the deleted document is removed from disk while the kept document's
        // file stays.
        assertTrue(!a.exists() && !b.exists() && kept.exists())
        assertEquals(listOf("F", "keep"), rows())
        // After the delete the screen leaves select mode: the normal top bar is back and the
        // bottom action bar is hidden.
        assertTrue(shown(R.id.ly_top) && !shown(R.id.ly_buttom_action) && !fragment.photoAdapter.selectMode)
    }
}
