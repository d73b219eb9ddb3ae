/*
 * Forwards the camera screen's permission lists, permission requests and ensureReady to
 * app.cookie.core.util unchanged, so callers here get that code's behaviour.
 */
package common.common.helper.helper

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.cookie.core.util.loadInterAd
import app.cookie.core.util.requestPermissions as requestFlow

// The camera screen's names for the permission flow in app.cookie.core.util.

fun cameraPermissions(): Array<String> = app.cookie.core.util.cameraPermissions

fun storagePermissions(): Array<String> = app.cookie.core.util.storagePermissions

/**
 * Defaults are type 0, requestCode -1 and no onGranted callback; all four are passed on as given.
 */
fun FragmentActivity.requestPermissions(permissions: Array<String>, type: Int = 0, requestCode: Int = -1, onGranted: (() -> Unit)? = null) =
    requestFlow(permissions, type, requestCode, onGranted)

fun Activity.ensureReady(block: (() -> Unit)?) = loadInterAd(block)
