/*
 * Runs the requestPermissions extension on FragmentActivity end to end under Robolectric. Held
 * permissions run the callback at once; missing ones show an explanation dialog and then a system
 * request, and a denial swaps in a dialog that leads to the app's settings page. Storage also
 * needs all-files access, set through the app-op that allFiles toggles; without it a ConfirmDialog
 * offers the system page for that access, and checkStorageOrRun shows a toast instead of running
 * its block. answer plays the system's reply by feeding one result for every permission of the
 * last request back to the activity.
 */
package app.cookie.core.util

import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tj.scan.cuteclaw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/** All-files access (Android 11+) given or taken, as the settings page would. */
internal fun allFiles(on: Boolean) {
    ShadowEnvironment.addExternalDir("sdcard")
    val app = RuntimeEnvironment.getApplication()
    // The mode is set for this app's uid and package name, with MODE_IGNORED used for the taken
    // case.
    shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode("android:manage_external_storage",
        app.applicationInfo.uid, app.packageName, if (on) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)
}

@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {

    /**
     * Each call builds a fresh activity, so a test can make two requests without one's pending
     * dialog or request leaking into the other.
     */
    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun answer(activity: FragmentActivity, result: Int) {
        val asked = shadowOf(activity).lastRequestedPermission
        // Every permission in the last request gets the same result, so a test cannot grant one
        // and deny another.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
        // Runs whatever the result handler posted to the main thread before the test looks at
        // callbacks and dialogs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun heldPermissionsRunAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*cameraPermissions)
        allFiles(true)
        var runs = 0
        activity().requestPermissions(cameraPermissions, 2) { runs++ }
        activity().requestPermissions(storagePermissions, 0) { runs++ }
        // Both callbacks ran right away: camera because its runtime permissions were granted,
        // storage on all-files access alone, since storage runtime permissions were never granted
        // here.
        assertEquals(2, runs)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun askShowsExplanationThenRunsOnGrantOrShowsDenialDialog() {
        val granting = activity()
        var ran = false
        granting.requestPermissions(cameraPermissions, 2) { ran = true }
        val explanation = ShadowDialog.getLatestDialog()
        // Before any answer arrives, the explanation dialog from common.ui.permission.dialog.ask
        // is already showing.
        assertTrue(explanation is common.ui.permission.dialog.ask.PermissionDialog && explanation.isShowing)
        answer(granting, PackageManager.PERMISSION_GRANTED)
        assertTrue(ran)
        assertFalse(explanation.isShowing)

        val denying = activity()
        ran = false
        denying.requestPermissions(cameraPermissions, 2) { ran = true }
        answer(denying, PackageManager.PERMISSION_DENIED)
        assertFalse(ran)
        // After a denial the callback stays unrun and the latest dialog is the app.cookie denial
        // dialog instead.
        val denial = ShadowDialog.getLatestDialog()
        assertTrue(denial is app.cookie.PermissionDialog && denial.isShowing)
        assertEquals("无法使用相机", denial.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(denial.findViewById<TextView>(R.id.tv_permission_content).text.contains("【相机】中启用照相机"))
        // bt_setting opens the application details settings page for this package and dismisses
        // the denial dialog.
        denial.findViewById<TextView>(R.id.bt_setting).performClick()
        val settings = shadowOf(denying).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.tj.scan.cuteclaw", settings.data.toString())
        assertFalse(denial.isShowing)
    }

    @Test
    fun storageWithoutAllFilesAccessAsksForItForResult() {
        allFiles(false)
        // Runtime storage permissions are held, so the ConfirmDialog can come only from the
        // missing all-files access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storagePermissions)
        val activity = activity()
        var ran = false
        // The third argument, 1001, becomes the request code of startActivityForResult for the
        // all-files settings page.
        activity.requestPermissions(storagePermissions, 1, 1001) { ran = true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is app.cookie.ConfirmDialog && dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_sure).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, started.intent.action)
        assertEquals(1001, started.requestCode)
        assertFalse(dialog.isShowing)
        // Tapping sure only opens the settings page; the callback has not run.
        assertFalse(ran)
    }

    @Test
    fun checkStorageOrRunNeedsAllFilesAccess() {
        var ran = false
        allFiles(false)
        // checkStorageOrRun needs no activity; without all-files access it shows the toast and
        // does not run the block.
        checkStorageOrRun { ran = true }
        assertFalse(ran)
        assertEquals("无法使用文件权限", ShadowToast.getTextOfLatestToast())
        allFiles(true)
        checkStorageOrRun { ran = true }
        assertTrue(ran)
    }
}
