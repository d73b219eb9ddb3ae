/*
 * Drives the image picker over a fake MediaStore. row() inserts an image row and optionally writes
 * its file, start() launches the picker with a from_statu code, and tap and confirm click list
 * items and the confirm button. The tests check which rows are listed and that selection toggles
 * one item at a time. They also check the toast shown on confirming with nothing chosen. Code 11
 * must forward the chosen path to the editor and finish, while code 1 only records a camera shot.
 */
package com.app.core.modules.ui.picker

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore.Images.Media
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.core.modules.ui.display.ImageEditActivity
import com.bramerel.preview.ui.camera.PhotoPickerActivity
import com.scanner.app.ui.touch
import com.tj.scan.cuteclaw.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.FakeMediaProvider
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImagePickerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun row(name: String, exists: Boolean = true): String {
        // FakeMediaProvider fills in the DATA path itself, so the row is read back to learn where
        // the file belongs.
        val uri = app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(Media.DISPLAY_NAME, name) })!!
        val path = app.contentResolver.query(uri, null, null, null, null)!!.use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow(Media.DATA)) }
        // With exists false the row stays in the store but has no file, which the picker must
        // filter out.
        if (exists) File(path).apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        return path
    }

    @Before
    fun setUp() {
        // Registered under the "media" authority before each test, so resolver calls from both
        // row() and the activity reach it.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
    }

    private fun start(code: Int) = Robolectric.buildActivity(ImagePickerActivity::class.java,
        Intent().putExtra("from_statu", code)).setup().get()

    private fun tap(a: ImagePickerActivity, position: Int, id: Int = R.id.item_view) {
        // Idling first lets the RecyclerView lay out, because findViewHolderForAdapterPosition
        // returns null for unbound positions.
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    private fun confirm(a: ImagePickerActivity) = touch(a.findViewById(R.id.tv_sure))

    @Test
    fun listsExistingImagesSelectsOneAndOpensEditor() {
        val shown = listOf(row("a.jpg"), row("b.png"), row("c.jpeg"), row("d.bmp"))
        row("e.gif"); row("f.jpg", false)
        val a = start(11)
        // The list starts with an extra entry ("", 4), then one entry per shown file with the
        // newest insert first. e.gif and the fileless f.jpg are left out.
        assertEquals(listOf(ViewContainer("", 4)) + shown.reversed().map { ViewContainer(it, 1) }, a.adapter!!.data)

        confirm(a)
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        // In the reversed list position 1 is shown[3] and position 2 is shown[2]. Only the later
        // tap stays selected, and tapping it again clears the selection.
        tap(a, 1); tap(a, 2)
        assertEquals(listOf(shown[2]), a.selectedPaths)
        tap(a, 2)
        assertEquals(emptyList<String>(), a.selectedPaths)
        // Position 3 is shown[1], which becomes the imageUri passed to the editor.
        tap(a, 3); confirm(a)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(listOf(ImageEditActivity::class.java.name, 11, shown[1]),
            listOf(next.component!!.className, next.getIntExtra("from_statu", 0), next.getStringExtra("imageUri")))
        assertTrue(a.isFinishing)
    }

    @Test
    fun cameraResultSelectsTheNewPhotoAndCodeOneConfirmDoesNothing() {
        row("old.jpg")
        val a = start(1)
        tap(a, 0, R.id.iv_add)
        val camera = shadowOf(a).nextStartedActivity
        assertEquals(PhotoPickerActivity::class.java.name, camera.component!!.className)
        // The camera's imageUri becomes the only selection even though no list row exists for it.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("imageUri", "/sd/shot.jpg"))
        assertEquals(listOf("/sd/shot.jpg"), a.selectedPaths)
        confirm(a)
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
    }
}
