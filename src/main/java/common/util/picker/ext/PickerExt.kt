/*
 * Renames the helper permission flow for the picker: the default list is the storage permissions,
 * and openPicker requests them with requestCode left at its default.
 */
package common.util.picker.ext

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import common.common.helper.helper.ensureReady
import common.common.helper.helper.requestPermissions
import common.common.helper.helper.storagePermissions

// The picker's names for the permission flow of common.common.helper.helper.

fun getDefaultConfig(): Array<String> = storagePermissions()

fun FragmentActivity.openPicker(permissions: Array<String>, type: Int, onGranted: () -> Unit) =
    requestPermissions(permissions, type, onGranted = onGranted)

fun runWithActivity(activity: Activity, block: () -> Unit) = activity.ensureReady(block)
