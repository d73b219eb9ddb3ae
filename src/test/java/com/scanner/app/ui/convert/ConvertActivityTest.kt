/*
 * Follows ConvertActivity from an empty start to PhotoDetailActivity. With nothing picked, start
 * only shows a toast. The pick button opens PhotoPreviewActivity for a result, and the returned
 * "paths" list updates the count and becomes the pages of the Photo passed on. The same start view
 * is clicked twice, and its effect depends on the paths received in between.
 */
package com.scanner.app.ui.convert

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bramerel.data.entity.Photo
import com.bramerel.preview.ui.camera.PhotoPreviewActivity
import com.meltenix.photoconvert.ui.PhotoDetailActivity
import com.tj.scan.cuteclaw.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConvertActivityTest {

    @Test
    fun pickedPicturesGoToTheDocumentDetail() {
        val a = Robolectric.buildActivity(ConvertActivity::class.java).setup().get()
        val start = a.findViewById<View>(R.id.tv_convert_start)
        start.performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())

        a.findViewById<View>(R.id.tv_convert_pick).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(PhotoPreviewActivity::class.java.name, pick.intent.component!!.className)
        // Two paths come back under "paths" with RESULT_OK. The count text must then read 2, and
        // the paths must keep their order in the Photo's pages.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("paths", arrayListOf("/p/1.jpg", "/p/2.jpg")))
        assertEquals("已选择2张图片", a.findViewById<TextView>(R.id.tv_convert_count).text.toString())

        start.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, next.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals(listOf("/p/1.jpg", "/p/2.jpg"), next.getParcelableExtra<Photo>("photos")!!.pages)
    }
}
