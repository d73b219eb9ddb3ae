/*
 * Shows PermissionDialog on a plain FragmentActivity for several types and checks the title and
 * icon each one picks. Types 0 and 5 give the storage pair, 2 gives camera and 3 gives location.
 * Each dialog is dismissed before the next one is built, and a fresh type-2 dialog then has its
 * body text checked.
 */
package common.ui.permission.dialog.ask

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tj.scan.cuteclaw.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {

    @Test
    fun titleTextAndIconPerType() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        listOf(
            Triple(0, "存储权限使用说明", R.mipmap.ic_permission_storage), Triple(5, "存储权限使用说明", R.mipmap.ic_permission_storage),
            Triple(2, "相机权限使用说明", R.mipmap.ic_permission_camera), Triple(3, "位置权限使用说明", R.mipmap.ic_permission_location)
        ).forEach { (type, title, icon) ->
            val dialog = PermissionDialog(activity, type)
            dialog.show()
            assertEquals(title, dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            // createdFromResId gives the resource the drawable was loaded from, so the icon is
            // compared by its mipmap id.
            assertEquals(icon, shadowOf(dialog.findViewById<ImageView>(R.id.im_image).drawable).createdFromResId)
            dialog.dismiss()
        }
        val dialog = PermissionDialog(activity, 2)
        dialog.show()
        assertEquals("用于拍摄图片和视频，请开启权限，方便您继续使用功能", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
    }
}
