/*
 * Tells the user a permission is unavailable, with the title and settings path chosen by the type
 * code. A button opens this app's system details screen so the permission can be enabled. Both
 * buttons close the dialog.
 */
package app.cookie

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS

import com.umeng.umzid.R

import kotlinx.android.synthetic.main.dialog_permission.*

import app.common.ui.dialog.BaseDialog

class PermissionDialog(context: Context, private val type:Int) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_permission
    }

    override fun initView() {
        when(type){
            // Types 0, 1 and 5 all map to storage. Other codes keep the layout's default texts.
            0, 1, 5 ->{
                tv_title.text = "无法使用存储权限"
                tv_permission_content.text = "在【设置】>【应用程序】>【" + activityContext?.resources?.getString(R.string.app_name) + "】>【权限】>【存储】中启用照片存储权限"
            }
            2 -> {
                tv_title.text = "无法使用相机"
                tv_permission_content.text = "在【设置】>【应用程序】>【" + activityContext?.resources?.getString(R.string.app_name) + "】>【权限】>【相机】中启用照相机"
            }
            3 -> {
                tv_title.text = "无法使用定位权限"
                tv_permission_content.text = "在【设置】>【应用程序】>【" + activityContext?.resources?.getString(R.string.app_name) + "】>【权限】>【定位】中启用定位权限"
            }
        }
        bt_setting.setOnClickListener {
            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
            // The cast needs an Activity context, or it throws. The package name fills the
            // "package:" URI that the details screen expects.
            intent.data = Uri.fromParts("package", (activityContext as Activity).packageName, null)
            (activityContext as Activity).startActivity(intent)
            dismiss()
        }
        tv_cancle.setOnClickListener {
            dismiss()
        }
    }

    override fun getEnterAnim(): Nothing? {
        return null
    }

    override fun getExitAnim(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * A plain constructor parameter is not a property, so this field keeps the context reachable
     * from initView and the click handler.
     */
    var activityContext:Context? = context
}
