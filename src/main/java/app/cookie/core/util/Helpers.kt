/*
 * Gathers top-level helpers: permission checks that run a callback once access is held, soft
 * keyboard control, bitmap rotation, JPEG saving and watermarking, EXIF orientation lookup, file
 * copying, text normalization and a stored notebook id. requestPermissions first asks
 * arePermissionsGranted, which checks each entry through isPermissionGranted, and only otherwise
 * goes to PermissionRequester with its dialogs. Bitmap helpers differ in ownership:
 * rotateBitmapAndRecycle and addWatermark recycle the bitmap passed in, so callers must switch to
 * the returned one, while rotateBitmap leaves its input untouched.
 */
package app.cookie.core.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.core.base.app.App
import com.jdhak.eaxda.qasmf.R

import common.core.util.tools.SpHelper
import app.common.core.util.ToastUtil
import app.common.core.util.UnitUtil
import app.permission.core.PermissionRequester
import app.text.core.util.chineseToSimplified
import app.cookie.ConfirmDialog
import app.cookie.PermissionDialog

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern

/**
 * Hides the keyboard through this view's window token, with no extra hide flags.
 */
fun View.hideSoftInput() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(this.windowToken, 0)
}

val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)
val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

/**
 * For type 0 or 1 on Android R and later, the passed permissions are ignored and all-files access
 * is checked instead. If it is missing, ConfirmDialog opens the system settings screen and
 * onGranted is not called on that path. Other types, or older versions, go through runtime
 * permissions.
 */
@SuppressLint("CheckResult")
fun FragmentActivity.requestPermissions(permissions: Array<String>, type: Int = 0, requestCode: Int = -1, onGranted: (() -> Unit)? = null) {
    if(type == 0 || type == 1){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            val isGranted = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                Environment.isExternalStorageManager()
            }else{
                false
            }
            if(isGranted){
                onGranted?.invoke()
            }else{
                val dialog = ConfirmDialog(this, type)
                dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener{
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        // With the default requestCode of -1, startActivityForResult delivers no
                        // result back to this activity.
                        startActivityForResult(intent, requestCode)
                    }
                })
                dialog.show()
            }
            return
        }
    }
    if (arePermissionsGranted(*permissions)) {
        onGranted?.invoke()
    } else {
        val loadingDialog = common.ui.permission.dialog.ask.PermissionDialog(this, type)
        loadingDialog.show()
        // Every granted result dismisses the loading dialog and invokes onGranted. A denial shows
        // PermissionDialog, and dismissing it also closes the loading dialog.
        PermissionRequester(this)
            .request(*permissions)
            .subscribe { permission ->
                if (permission.granted) {
                    loadingDialog.dismiss()
                    onGranted?.invoke()
                }else{
                    val dialog = PermissionDialog(this, type)
                    dialog.show()
                    dialog.setOnDismissListener {
                        loadingDialog.dismiss()
                    }
                }
            }
    }
}

/**
 * Stops at the first permission that is not granted; an empty list returns true.
 */
fun arePermissionsGranted(vararg permissions: String): Boolean {
    permissions.forEach { permission ->
        if (!isPermissionGranted(permission)) {
            return false
        }
    }
    return true
}

fun isPermissionGranted(permission: String): Boolean {
    // Below API 23, permissions are granted at install, so they count as held. The app context is
    // used, so no activity is needed.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat
        .checkSelfPermission(App.getContext(), permission) == PackageManager.PERMISSION_GRANTED
}


fun View.showSoftInput() {
    // Focus is requested first so the input method has a focused view to attach to.
    this.requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Always writes JPEG at quality 100, whatever the file extension. Returns false if the file cannot
 * be opened or written, and prints the stack trace only for a missing file.
 */
fun saveBitmap(bm: Bitmap, f: File): Boolean {
    return try {
        val out = FileOutputStream(f)
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.flush()
        out.close()
        true
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        false
    } catch (e: IOException) {
        false
    }
}

/**
 * Runs f at once; a null f does nothing.
 */
fun Activity.loadFullAd(f: (() -> Unit)?) {
    f?.invoke()
}

fun Activity.loadInterAd(f: (() -> Unit)?) {

    f?.invoke()

}

fun Activity.loadGGNative(viewGroup: ViewGroup, parserNative: Int = 0){
}



/**
 * The cast back to T holds because the listener is set on this same view.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(bk: (T) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            bk.invoke(v as T)
        }
    })
}


// 检测全部文件管理权限
fun checkStorageOrRun(l: (() -> Unit)?) {
    // On R and later, l runs only with all-files access; otherwise a toast is shown and l is
    // skipped. Earlier versions run l without checking.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
        if(Environment.isExternalStorageManager()){
            l?.invoke()
        }else{
            ToastUtil.show("无法使用文件权限")
        }
        return
    }
    l?.invoke()
}



/**
 * Maps each char through chineseToSimplified, then lowercases with the default locale, so "ABC"
 * becomes "abc". Results can vary by locale, for example with Turkish dotted and dotless i.
 */
fun normalize(input: String): String {
    val sb = StringBuilder()
    // 遍历转换
    for (char in input.toCharArray()) {
        sb.append(chineseToSimplified(char))
    }
    // 将结果转换为小写
    return sb.toString().lowercase(Locale.getDefault())
}



fun rotateBitmapAndRecycle(radius: Int, bm: Bitmap): Bitmap{
    val matrix = Matrix()
    matrix.postRotate(radius.toFloat())
    val rBm = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
    // createBitmap can hand back the source itself, for example at radius 0, and recycling it then
    // would break the returned bitmap.
    if(rBm != bm){
        if(!bm.isRecycled){
            bm.recycle()
        }
    }
    return rBm
}

/**
 * A null bitmap returns null. Rotation is clockwise in degrees, so 90 turns a 400x300 bitmap into
 * 300x400.
 */
fun rotateBitmap(bm: Bitmap?, radius: Int): Bitmap?{
    bm ?: return null
    val m = Matrix()
    m.postRotate(radius.toFloat())
    return Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, m, true)
}

/**
 * Accepts 11 digits, where the first is 1 and the second is 3 to 9. So "13800000000" passes and
 * "12800000000" fails. A null input makes matcher throw, which is caught and returns false.
 */
fun isMobileNumber(mobile: String?): Boolean {
    var test = false
    try {
        val p =
            Pattern.compile("^1[3-9]\\d{9}$") // 验证手机号
        val m = p.matcher(mobile)
        test = m.matches()
    } catch (e: Exception) {
        test = false
    }
    return test
}

fun getNotebookId(): Int {
    // Returns 0 until saveNotebookId has stored a value under the same key.
    return SpHelper.get("notebook_id", 0)
}

fun saveNotebookId(id: Int) {
    SpHelper.put("notebook_id", id)
}

fun addWatermark(context: Context, mbitmap: Bitmap, text: String): Bitmap{
    val width = mbitmap.width
    val height = mbitmap.height
    val config = mbitmap.config
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = context.resources.getColor(R.color.e6e6e6)
    paint.textSize = UnitUtil.toPx(14F)
    paint.isAntiAlias = true
    // The copy is mutable so the canvas can draw on it, and ARGB_8888 is used when the source has
    // no config.
    val bitmap = mbitmap.copy(config ?: Bitmap.Config.ARGB_8888, true)
    val canvas = Canvas(bitmap)
    canvas.save()
    canvas.rotate(-30F)//设置水印倾斜度

    val measureText = paint.measureText(text)
    // Rows start at step and advance by step + 80. For a 600x1000 bitmap, step is 100, so rows
    // fall at 100, 280, 460, 640, 820 and 1000.
    val step = (height / 10) //水印条数

    // Rows run to the longer side: height for portrait bitmaps, width otherwise.
    if(height > width){
        var id = 0
        for(i in step..height step(step + 80)){
            // odd rows start shifted by one text width
            var x = (-width).toFloat() + (id % 2).toFloat() * measureText
            // The measureText > 0 check stops empty text from looping forever, since x would never
            // advance. Each row repeats the text every two text widths until x reaches width.
            while(measureText > 0 && x < width){
                canvas.drawText(text, x, (i + 0).toFloat(), paint)
                x += 2 * measureText
            }
            id ++
        }
    }else{
        var id = 0
        for(i in step..width step(step + 80)){
            var x = (-width).toFloat() + (id % 2).toFloat() * measureText
            while(measureText > 0 && x < width){
                canvas.drawText(text, x, (i + 0).toFloat(), paint)
                x += 2 * measureText
            }
            id ++
        }
    }

    // The source is recycled here, so callers must use only the returned bitmap.
    mbitmap.recycle()

    canvas.restore()
    return bitmap
}

/**
 * Returns 0 on success and -1 on any exception, in which case newPath may be partly written. An
 * existing target file is overwritten.
 */
fun copyFile(oldPath: String, newPath: String): Int {
    try {
        // Both streams are closed whether the copy ends or throws.
        FileInputStream(oldPath).use { inputStream ->
            FileOutputStream(newPath).use { fileOutputStream ->
                val b = ByteArray(1024)
                var len: Int
                // read returns -1 at end of file, which ends the loop.
                while (inputStream.read(b).also { len = it } > 0) {
                    fileOutputStream.write(b, 0, len)
                }
            }
        }
        return 0
    } catch (e: Exception) {
        return -1
    }
}


/**
 * Returns 90, 180 or 270 for the matching rotate tags. Any other orientation, a null path or an
 * IOException gives 0. The result can be passed to rotateBitmap to turn the image upright.
 */
fun getExifRotation(path :String?): Int {
    try {
        val exif = path?.let { ExifInterface(it) }
        val orientation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return 0
}
