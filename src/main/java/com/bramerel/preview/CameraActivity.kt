/*
 * Holds small handler objects that each keep a reference to the picker activity and call its
 * members inside run. The config listeners hide the tab bar, open the camera once camera
 * permission is held, or request storage permission and then open the preview screen for a result.
 * The click listeners flip or set the mode, and the delegate swaps the flash icon after each
 * change.
 */
package com.bramerel.preview

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.bramerel.preview.ui.camera.PhotoPickerActivity as CameraActivity
import com.bramerel.preview.ui.camera.PhotoPreviewActivity as AlbumActivity
import com.tj.scan.cuteclaw.R
import common.common.helper.helper.cameraPermissions
import common.common.helper.helper.ensureReady
import common.common.helper.helper.requestPermissions
import common.common.helper.helper.storagePermissions
import common.config.helper.helper.ConfigRegistry
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TabHideCallback(private val activity: CameraActivity) : ConfigRegistry.Listener {
    override fun onAction() {
        activity.run {
            ensureReady {
                updateTabs()
                findViewById<TabLayout>(R.id.tab_function).visibility = View.GONE
            }
        }
    }
}

class CameraPermissionCallback(private val activity: CameraActivity) : ConfigRegistry.Listener {
    override fun onAction() {
        activity.run {
            // If camera permission is already granted, launchCamera runs at once; otherwise the
            // request uses code 2 and its callback calls startCamera.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchCamera()
            } else {
                requestPermissions(cameraPermissions(), 2) { startCamera() }
            }
        }
    }
}

class StoragePermissionCallback(private val activity: CameraActivity) : ConfigRegistry.Listener {
    override fun onAction() {
        activity.run {
            requestPermissions(storagePermissions(), 5) {
                ensureReady {
                    // Request code 700 lets the activity's result handling tell this return apart;
                    // the again flag, selector number and content type are passed on as extras.
                    startActivityForResult(
                        Intent(this, AlbumActivity::class.java)
                            .putExtra("isagin", isAgain)
                            .putExtra("isSelectorqNumber", selectorNumber)
                            .putExtra("contentType", contentType),
                        700
                    )
                }
            }
        }
    }
}

class ToggleModeClickListener(private val activity: CameraActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.run {
            ensureReady {
                // Mode 2 becomes 1, and every other value becomes 2, so mode 0 also goes to 2.
                when (currentMode()) {
                    2 -> setMode(1)
                    else -> setMode(2)
                }
                // currentMode is read after setMode, so the flash gets the new mode; nothing is
                // called when captureHelper returns null.
                captureHelper()?.setFlash(currentMode())
            }
        }
    }
}

// Swaps the flash icon whenever the light mode changes.
class LightObserver(initial: Int, private val activity: CameraActivity) : ObservableProperty<Int>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        activity.run {
            findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(
                when (newValue) {
                    // Only 1 shows the on icon; any other value, such as 0 or 2, shows the off
                    // icon.
                    1 -> R.mipmap.camera_flash_on
                    else -> R.mipmap.camera_flash_off
                }
            )
        }
    }
}

/**
 * This listener and the one below differ only in the value they pass to switchMode.
 */
class ModeClickListener(private val activity: CameraActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.run {
            ensureReady { switchMode(2) }
        }
    }
}

class Mode1ClickListener(private val activity: CameraActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.run {
            ensureReady { switchMode(1) }
        }
    }
}
