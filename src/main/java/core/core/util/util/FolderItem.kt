package core.core.util.util

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.cookie.core.util.arePermissionsGranted
import app.cookie.core.util.checkStorageOrRun
import app.cookie.core.util.loadInterAd
import app.cookie.core.util.storagePermissions
import app.cookie.core.util.requestPermissions as requestFlow

/** The feature intro's names for the permission flow in app.cookie.core.util. */
object FolderItem {

    val requiredPermissions: Array<String> get() = storagePermissions

    fun requestPermissions(activity: FragmentActivity, permissions: Array<String>, type: Int = 0, requestCode: Int = -1, onGranted: (() -> Unit)? = null) =
        activity.requestFlow(permissions, type, requestCode, onGranted)

    fun hasPermissions(vararg permissions: String) = arePermissionsGranted(*permissions)

    /** After the all-files access settings: runs block if access is now held, else toasts. */
    fun onPermissionGranted(block: (() -> Unit)?) = checkStorageOrRun(block)

    fun checkPermission(activity: Activity, block: (() -> Unit)?) = activity.loadInterAd(block)
}
