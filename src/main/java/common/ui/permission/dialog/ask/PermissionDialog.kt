/*
 * Shows a full-width dialog pinned to the top of the screen that explains why a permission is
 * asked for, picked by type. onCreate inflates the layout and sizes the window, and show then
 * fills in the title, text and image for that type.
 */
package common.ui.permission.dialog.ask

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.tj.scan.cuteclaw.R

class PermissionDialog(mContext: Context, @JvmField var type: Int) : Dialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_ask)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        )
        window!!.setGravity(Gravity.TOP)
        // This later call replaces the translucent background set above, so the window ends up
        // transparent.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The views are filled only after super.show(), because the first show runs onCreate, which
     * sets the content view; before that, findViewById would find nothing.
     */
    override fun show() {
        super.show()
        // Types 0 and 5 share the storage text, 2 is camera and 3 is location; any other type
        // keeps the layout's own content.
        when (type) {
            0,
            5 -> {
                val title = findViewById<TextView>(R.id.tv_title)
                title.text = "存储权限使用说明"
                val content = findViewById<TextView>(R.id.tv_content)
                content.text = "用于读取和写入相册内容，请开启权限"
                val image = findViewById<ImageView>(R.id.im_image)
                image.setImageResource(R.mipmap.ic_permission_storage)
            }

            2 -> {
                val title = findViewById<TextView>(R.id.tv_title)
                title.text = "相机权限使用说明"
                val content = findViewById<TextView>(R.id.tv_content)
                content.text = "用于拍摄图片和视频，请开启权限，方便您继续使用功能"
                val image = findViewById<ImageView>(R.id.im_image)
                image.setImageResource(R.mipmap.ic_permission_camera)
            }

            3 -> {
                val title = findViewById<TextView>(R.id.tv_title)
                title.text = "位置权限使用说明"
                val content = findViewById<TextView>(R.id.tv_content)
                content.text = "基于您的位置信息提供打卡水印设置，请开启权限"
                val image = findViewById<ImageView>(R.id.im_image)
                image.setImageResource(R.mipmap.ic_permission_location)
            }

            else -> {}
        }
    }
}
