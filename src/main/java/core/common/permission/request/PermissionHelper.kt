/*
 * Passes the storage permission list and permission requests straight to app.cookie.core.util;
 * requestPermission defaults to type 0, requestCode -1 and no callback.
 */
package core.common.permission.request

import androidx.fragment.app.FragmentActivity
import app.cookie.core.util.requestPermissions
import app.cookie.core.util.storagePermissions

/** The document detail's names for the permission flow in app.cookie.core.util. */
object PermissionHelper {

    fun getPermissions(): Array<String> = storagePermissions

    fun requestPermission(activity: FragmentActivity, permissions: Array<String>, type: Int = 0, requestCode: Int = -1, onGranted: (() -> Unit)? = null) =
        activity.requestPermissions(permissions, type, requestCode, onGranted)
}
