package app.ui.main.files.folder

import android.content.DialogInterface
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
import org.junit.Assert.assertFalse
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

    private val dao = FileEntryDao(RuntimeEnvironment.getApplication())
    private val looper get() = shadowOf(Looper.getMainLooper())
    private lateinit var main: MainActivity
    private lateinit var fragment: PhotoBrowseFragment

    private fun store(name: String, time: Long, folder: Boolean = false, size: Long = 0, data: String? = null, type: Int = 0) =
        FileEntry().also {
            it.name = name; it.time = time; it.isFolder = folder; it.size = size; it.data = data; it.type = type
            if (folder && data != null) it.childJson = data
            it.id = runBlocking { dao.insert(it) }.toInt()
        }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            looper.idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** MainActivity, second tab, once the stored records are shown. */
    private fun openFiles(count: Int) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_main_files).performClick()
        fragment = main.supportFragmentManager.findFragmentByTag("tab1") as PhotoBrowseFragment
        waitFor { fragment.Pages.size == count }
    }

    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private fun shown(id: Int) = view(id).visibility == View.VISIBLE

    private fun items(): Map<String, View> {
        looper.idle()
        val list = view(R.id.rv_files) as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tv_file_name).text.toString() }
    }

    private fun row(name: String) = items().getValue(name)
    private fun rows() = items().keys.toList()

    private fun title() = (view(R.id.tv_files_title) as TextView).text.toString()

    private fun edit(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { edit(v.getChildAt(it)) }
        else -> null
    }

    /** Types [text] into the latest input dialog and confirms it. */
    private fun confirm(text: String? = null) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        if (text != null) edit(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
    }

    private fun stored() = runBlocking { dao.queryAll() }

    @Test
    fun listShowsTheStoredRecordsNewestFirst() {
        store("旧文件夹", 1, folder = true)
        store("新文档", 3)
        store("中文档", 2)
        openFiles(3)
        assertEquals(listOf("新文档", "中文档", "旧文件夹"), rows())
        assertEquals("我的文档", title())
    }

    @Test
    fun newFolderAtLevelZeroIsStoredAndShownOnTopWithItsRowId() {
        store("文档", 1)
        openFiles(1)
        view(R.id.iv_add_fold).performClick()
        confirm("新建的")
        waitFor { fragment.Pages.size == 2 }
        val row = stored().single { it.name == "新建的" }
        assertEquals(listOf(true, 0), listOf(row.isFolder, row.type))
        assertEquals(listOf("新建的", "文档"), rows())
        assertEquals(row.id, fragment.Pages[0].position)
    }

    @Test
    fun openFolderAddSubFolderToItsChildJsonGoDownAndBack() {
        val parent = store("父", 2, folder = true)
        store("别的", 1)
        openFiles(2)
        row("父").performClick()
        assertEquals(listOf(1, "父", true), listOf(fragment.currentLevel, title(), shown(R.id.tv_back_level)))
        view(R.id.iv_add_fold).performClick()
        confirm("子")
        waitFor { runBlocking { dao.query(parent.id) }!!.childJson != null }
        val child = Gson().fromJson(runBlocking { dao.query(parent.id) }!!.childJson, Array<FileEntry>::class.java).single()
        assertEquals(listOf("子", true, 1), listOf(child.name, child.isFolder, child.type))
        assertEquals(listOf("子"), rows())
        row("子").performClick()
        assertEquals(listOf(2, "子", false), listOf(fragment.currentLevel, title(), shown(R.id.iv_add_fold)))
        assertEquals(emptyList<String>(), rows())
        view(R.id.tv_back_level).performClick()
        assertEquals(listOf(1, "父", true), listOf(fragment.currentLevel, title(), shown(R.id.iv_add_fold)))
        assertEquals(listOf("子"), rows())
        view(R.id.tv_back_level).performClick()
        assertEquals(listOf(0, "我的文档", false), listOf(fragment.currentLevel, title(), shown(R.id.tv_back_level)))
        assertEquals(listOf("父", "别的"), rows())
    }

    @Test
    fun openingADocumentStartsTheDetailWithItsPhotosAndId() {
        val inner = FileEntry().apply { name = "内页"; time = 4; data = "[\"/p/c.jpg\"]" }
        val folder = store("夹", 3, folder = true, data = Gson().toJson(listOf(inner)))
        val doc = store("合同", 2, data = "[\"/p/a.jpg\",\"/p/b.jpg\"]")
        store("识字", 1, data = "[\"/p/t.jpg\"]", type = 3)
        openFiles(3)
        row("合同").performClick()
        var started = shadowOf(main).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, started.component!!.className)
        assertEquals(doc.id, started.getIntExtra("id", -1))
        var photo = started.getParcelableExtra<Photo>("photos")!!
        assertEquals(listOf(listOf("/p/a.jpg", "/p/b.jpg"), "合同", "文档扫描", 2L), listOf(photo.pages, photo.name, photo.type, photo.time))

        row("识字").performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals("拍图识字", started.getParcelableExtra<Photo>("photos")!!.type)
        assertFalse(started.hasExtra("id"))

        // Inside a folder the id is the top-level record's, the one the detail screen renames in.
        row("夹").performClick()
        row("内页").performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals(folder.id, started.getIntExtra("id", -1))
        photo = started.getParcelableExtra("photos")!!
        assertEquals(listOf(listOf("/p/c.jpg"), 1), listOf(photo.pages, photo.level))
    }

    @Test
    fun theSixSortOrders() {
        store("北", 1, size = 10)
        store("阿", 3, size = 20)
        store("长", 2, size = 30)
        openFiles(3)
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
            fragment.sortEntry!!.requireView().findViewById<View>(option).performClick()
            assertEquals(expected, rows())
        }
    }

    @Test
    fun searchFiltersAndTheSearchBarOpensEmpty() {
        store("合同", 2)
        store("发票", 1)
        openFiles(2)
        view(R.id.iv_search).performClick()
        assertTrue(shown(R.id.ly_search) && !shown(R.id.ly_top))
        (view(R.id.et_search_content) as EditText).setText("合")
        assertEquals(listOf("合同"), rows())
        // Edit mode hides the bar with the query still typed; the next search starts empty.
        row("合同").performLongClick()
        view(R.id.tv_edit_cancel).performClick()
        view(R.id.iv_search).performClick()
        assertEquals("", (view(R.id.et_search_content) as EditText).text.toString())
        assertEquals(listOf("合同", "发票"), rows())
    }

    @Test
    fun deleteRemovesCheckedDocumentsRecordsAndFilesAndKeepsFolders() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        val gone = listOf(File(dir, "a.jpg"), File(dir, "b.jpg")).onEach { it.writeText("x") }
        val kept = File(dir, "c.jpg").apply { writeText("x") }
        store("夹", 3, folder = true)
        store("删", 2, data = Gson().toJson(gone.map { it.absolutePath }))
        store("留", 1, data = Gson().toJson(listOf(kept.absolutePath)))
        openFiles(3)
        row("删").performLongClick()
        assertTrue(shown(R.id.ly_top_file) && shown(R.id.ly_buttom_action))
        row("夹").performClick()
        view(R.id.tv_delete).performClick()
        confirm()
        waitFor { stored().size == 2 && !shown(R.id.ly_top_file) }
        assertEquals(setOf("夹", "留"), stored().map { it.name }.toSet())
        assertTrue(gone.none { it.exists() } && kept.exists())
        assertEquals(listOf("夹", "留"), rows())
        assertTrue(shown(R.id.ly_top) && !shown(R.id.ly_buttom_action) && !fragment.photoAdapter.selectMode)
    }
}
