/*
 * Gives home-screen callers short names for the shared storage-permission and interstitial
 * helpers, passing each call straight through with its arguments.
 */
package app.common.core.main

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.cookie.core.util.loadInterAd
import app.cookie.core.util.requestPermissions
import app.cookie.core.util.storagePermissions

// The home screen's names for the permission flow in app.cookie.core.util.

fun getPermissions(): Array<String> = storagePermissions

/**
 * loadInterAd invokes block at once when it is not null.
 */
fun show(activity: Activity, block: (() -> Unit)?) = activity.loadInterAd(block)

/**
 * requestCode keeps its default of -1.
 */
fun FragmentActivity.showFor(permissions: Array<String>, type: Int = 0, onGranted: (() -> Unit)? = null) =
    requestPermissions(permissions, type, onGranted = onGranted)
