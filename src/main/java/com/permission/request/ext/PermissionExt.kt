/*
 * Forwards calls made under the picker's names to the shared helpers in app.cookie.core.util,
 * passing every argument through unchanged.
 */
package com.permission.request.ext

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.cookie.core.util.loadInterAd
import app.cookie.core.util.requestPermissions

// The image picker's names for the permission flow in app.cookie.core.util.

fun cameraPermissions(): Array<String> = app.cookie.core.util.cameraPermissions

/**
 * The defaults are type 0, request code -1 and no callback.
 */
fun FragmentActivity.requestPermissionsAndRun(permissions: Array<String>, type: Int = 0, requestCode: Int = -1, onGranted: (() -> Unit)? = null) =
    requestPermissions(permissions, type, requestCode, onGranted)

/**
 * The block is handed straight to loadInterAd.
 */
fun Activity.runWithPermission(block: (() -> Unit)?) = loadInterAd(block)
