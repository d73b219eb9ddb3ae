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
    private lateinit var main: MainActivity
    private lateinit var fragment: PhotoBrowseFragment

    private fun store(name: String, time: Long, folder: Boolean = false, size: Long = 0, data: String? = null,
                      type: Int = 0, childJson: String? = null) = FileEntry().also {
        it.name = name; it.time = time; it.isFolder = folder; it.size = size; it.data = data; it.type = type
        it.childJson = childJson
        it.id = runBlocking { dao.insert(it) }.toInt()
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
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

    private fun row(name: String): View {
        shadowOf(Looper.getMainLooper()).idle()
        val list = view(R.id.rv_files) as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_file_name).text == name }
    }

    private fun rows(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = view(R.id.rv_files) as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_file_name).text.toString() }
    }

    private fun names() = fragment.Pages.map { it.name }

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
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun stored() = runBlocking { dao.queryAll() }

    @Test
    fun listShowsTheStoredRecordsNewestFirst() {
        store("旧文件夹", 1, folder = true)
        store("新文档", 3)
        store("中文档", 2)
        openFiles(3)
        assertEquals(listOf("新文档", "中文档", "旧文件夹"), rows())
        assertEquals("我的文档", (view(R.id.tv_files_title) as TextView).text)
        assertFalse(shown(R.id.tv_back_level))
    }

    @Test
    fun newFolderAtLevelZeroIsStoredAndShownOnTopWithItsRowId() {
        store("文档", 1)
        openFiles(1)
        view(R.id.iv_add_fold).performClick()
        confirm("新建的")
        waitFor { fragment.Pages.size == 2 }
        val row = stored().single { it.name == "新建的" }
        assertTrue(row.isFolder)
        assertEquals(0, row.type)
        assertEquals(listOf("新建的", "文档"), rows())
        assertEquals(row.id, fragment.Pages[0].position)
    }

    @Test
    fun folderAtLevelOneGoesIntoTheParentsChildJson() {
        val parent = store("父", 1, folder = true)
        openFiles(1)
        row("父").performClick()
        assertEquals(1, fragment.currentLevel)
        view(R.id.iv_add_fold).performClick()
        confirm("子")
        waitFor { stored().single().childJson?.contains("子") == true }
        val children = Gson().fromJson(stored().single().childJson, Array<FileEntry>::class.java)
        assertEquals(listOf("子"), children.map { it.name })
        assertTrue(children[0].isFolder)
        assertEquals(1, children[0].type)
        assertEquals(parent.id, stored().single().id)
        assertEquals(listOf("子"), rows())
    }

    @Test
    fun openingFoldersGoesDownALevelAndBackReturns() {
        val doc = FileEntry().apply { name = "深处"; time = 5; data = "[]" }
        val child = FileEntry().apply { name = "子"; isFolder = true; type = 1; childJson = Gson().toJson(listOf(doc)) }
        store("父", 2, folder = true, childJson = Gson().toJson(listOf(child)))
        store("别的", 1)
        openFiles(2)
        row("父").performClick()
        assertEquals("父", (view(R.id.tv_files_title) as TextView).text)
        assertTrue(shown(R.id.tv_back_level))
        assertEquals(listOf("子"), rows())
        row("子").performClick()
        assertEquals(2, fragment.currentLevel)
        assertEquals("子", (view(R.id.tv_files_title) as TextView).text)
        assertFalse(shown(R.id.iv_add_fold))
        assertEquals(listOf("深处"), rows())
        view(R.id.tv_back_level).performClick()
        assertEquals(listOf("子"), rows())
        assertTrue(shown(R.id.iv_add_fold))
        view(R.id.tv_back_level).performClick()
        assertEquals(0, fragment.currentLevel)
        assertEquals("我的文档", (view(R.id.tv_files_title) as TextView).text)
        assertEquals(listOf("父", "别的"), rows())
    }

    @Test
    fun openingADocumentStartsTheDetailWithItsPhotosAndId() {
        val inner = FileEntry().apply { name = "内页"; time = 4; data = "[\"/p/c.jpg\"]" }
        val folder = store("夹", 3, folder = true, childJson = Gson().toJson(listOf(inner)))
        val doc = store("合同", 2, data = "[\"/p/a.jpg\",\"/p/b.jpg\"]")
        store("识字", 1, data = "[\"/p/t.jpg\"]", type = 3)
        openFiles(3)
        row("合同").performClick()
        var started = shadowOf(main).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, started.component!!.className)
        assertEquals(doc.id, started.getIntExtra("id", -1))
        var photo = started.getParcelableExtra<Photo>("photos")!!
        assertEquals(listOf("/p/a.jpg", "/p/b.jpg"), photo.pages)
        assertEquals("合同", photo.name)
        assertEquals("文档扫描", photo.type)
        assertEquals(2L, photo.time)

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
        assertEquals(listOf("/p/c.jpg"), photo.pages)
        assertEquals(1, photo.level)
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
            shadowOf(Looper.getMainLooper()).idle()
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
        assertTrue(shown(R.id.ly_search))
        assertFalse(shown(R.id.ly_top))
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
        assertTrue(shown(R.id.ly_top_file))
        assertTrue(shown(R.id.ly_buttom_action))
        row("夹").performClick()
        view(R.id.tv_delete).performClick()
        confirm()
        waitFor { stored().size == 2 && !shown(R.id.ly_top_file) }
        assertEquals(setOf("夹", "留"), stored().map { it.name }.toSet())
        assertTrue(gone.none { it.exists() })
        assertTrue(kept.exists())
        assertEquals(listOf("夹", "留"), rows())
        assertTrue(shown(R.id.ly_top))
        assertFalse(shown(R.id.ly_buttom_action))
        assertFalse(fragment.photoAdapter.selectMode)
    }
}
