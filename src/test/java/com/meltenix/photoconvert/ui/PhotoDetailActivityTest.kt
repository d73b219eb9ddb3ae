package com.meltenix.photoconvert.ui

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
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
import android.Manifest
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoDetailActivityTest {

    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun picture(name: String, w: Int, h: Int) = File(RuntimeEnvironment.getApplication().filesDir, name).also {
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    private fun open(pages: List<File>, id: Int = 0, time: Long = 1L): PhotoDetailActivity {
        val photo = Photo(pages.map { it.absolutePath }.toMutableList(), "文档扫描", "合同", null, 0, time)
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity::class.java)
            .putExtra("photos", photo).putExtra("id", id)
        return Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
    }

    /** Header "more" → the PhotoPicker sheet → tap the action's row. */
    private fun pick(activity: PhotoDetailActivity, row: Int) {
        activity.findViewById<View>(R.id.tv_header_more).performClick()
        looper.idle()
        activity.getFileType()!!.requireView().findViewById<View>(row).performClick()
        looper.idle()
    }

    /** Android 11+ asks for all-files access (Environment.isExternalStorageManager reads the first external dir). */
    private fun allFilesAccess() {
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) {
            looper.idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun saveImagesCopiesEveryPictureToTheGallery() {
        allFilesAccess()
        val pages = listOf(picture("a.png", 4, 3), picture("b.png", 5, 2))
        pick(open(pages), R.id.tv_picker_images)
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "扫描")
        assertArrayEquals(pages[0].readBytes(), File(dir, "合同_1.png").readBytes())
        assertArrayEquals(pages[1].readBytes(), File(dir, "合同_2.png").readBytes())
    }

    @Test
    fun shareSendsOneFileOrMany() {
        val one = open(listOf(picture("a.png", 2, 2)))
        pick(one, R.id.tv_picker_share)
        val single = shadowOf(one).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, single.action)
        assertEquals("image/png", single.type)
        assertTrue(single.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("/a.png"))

        val two = open(listOf(picture("a.png", 2, 2), picture("b.png", 2, 2)))
        pick(two, R.id.tv_picker_share)
        val many = shadowOf(two).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.action)
        val uris = many.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("a.png", "b.png"), uris.map { it.lastPathSegment!!.substringAfterLast('/') })
    }

    @Test
    fun renameStoresTheNewNameInTheRecordAndItsChildJson() {
        val dao = FileEntryDao(RuntimeEnvironment.getApplication())
        val doc = FileEntry().apply { name = "合同"; time = 77L; data = "[]" }
        val folder = FileEntry().apply { name = "文件夹"; isFolder = true; childJson = Gson().toJson(listOf(doc)) }
        val id = runBlocking { dao.insert(folder) }.toInt()
        val activity = open(listOf(picture("a.png", 2, 2)), id, 77L)
        pick(activity, R.id.tv_picker_rename)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("合同", findEdit(dialog.window!!.decorView).text.toString())
        findEdit(dialog.window!!.decorView).setText("新合同")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { runBlocking { dao.query(id) }!!.childJson.contains("新合同") }
        val stored = runBlocking { dao.query(id) }!!
        assertEquals("文件夹", stored.name)
        assertEquals("新合同", Gson().fromJson(stored.childJson, Array<FileEntry>::class.java)[0].name)
        assertEquals("新合同", activity.getPhoto()!!.name)
        assertTrue(SpHelper.getBoolean("isrefresh"))
    }

    private fun findEdit(v: View): EditText = (v as? EditText)
        ?: (0 until (v as ViewGroup).childCount).firstNotNullOf { runCatching { findEdit(v.getChildAt(it)) }.getOrNull() }
}
