/*
 * Shows ConfirmDialog and PermissionDialog on a real FragmentActivity and checks the text each one
 * shows for a type number and how its buttons close it. For ConfirmDialog the order of events is
 * also pinned: cancel closes without calling the listener, while sure calls the listener with the
 * dialog still showing and only then dismisses it.
 */
package app.cookie

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tj.scan.cuteclaw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PermissionDialogsTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun confirmDialogTextPerTypeAndListenerRunsBeforeClose() {
        // Types 0 and 5 share one content text, and each text is matched as a substring of
        // tv_content, not as the whole text.
        mapOf(0 to "相册内容", 5 to "相册内容", 1 to "管理文件服务", 2 to "“相机权限”", 3 to "打卡水印").forEach { (type, text) ->
            val dialog = ConfirmDialog(activity, type)
            dialog.show()
            assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.contains(text))
        }
        val dialog = ConfirmDialog(activity, 0)
        var shownAtConfirm: Boolean? = null
        dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() { shownAtConfirm = dialog.isShowing }
        })
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertEquals(null, shownAtConfirm)
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_sure).performClick()
        // true here proves onConfirm ran before the dismiss, because the listener read isShowing
        // while the dialog was still up.
        assertEquals(true, shownAtConfirm)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun denialDialogTitlePerType() {
        // Types 0, 1 and 5 all map to one title and 3 maps to its own; each dialog is closed
        // through tv_cancle before the next type is shown.
        mapOf(0 to "无法使用存储权限", 1 to "无法使用存储权限", 5 to "无法使用存储权限", 3 to "无法使用定位权限").forEach { (type, title) ->
            val dialog = PermissionDialog(activity, type)
            dialog.show()
            assertEquals(title, dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            dialog.findViewById<TextView>(R.id.tv_cancle).performClick()
            assertFalse(dialog.isShowing)
        }
    }
}
