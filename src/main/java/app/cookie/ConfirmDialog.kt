/*
 * Shows a permission request prompt whose message is chosen by the type code. A confirm tap
 * notifies the registered listener and then closes the dialog. Cancel only closes it.
 */
package app.cookie

import android.animation.AnimatorSet
import android.content.Context

import kotlinx.android.synthetic.main.dialog_confirm.*

import app.common.ui.dialog.BaseDialog
import app.cookie.core.util.click
import com.tj.scan.cuteclaw.R

/**
 * 请求权限的弹窗
 */
class ConfirmDialog(mContext: Context, val type:Int) :
    BaseDialog(mContext) {


    override fun initView(){

        // If no listener was set, confirm just closes the dialog without notifying anyone, so call
        // setOnConfirmListener before showing.
        tv_sure.click {
            listener?.onConfirm()
            dismiss()
        }
        tv_cancel.click {
            dismiss()
        }
        // Types 0 and 5 share the album storage text. Type 4 or any code outside 0 to 5 leaves the
        // layout's default text.
        when(type){

            0, 5 ->
                tv_content.text = "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限"

            1 ->
                tv_content.text = "需要访问您的“存储权限”，提供全面的管理文件服务，请开启权限"

            2 ->
                tv_content.text = "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"

            3 ->
                tv_content.text = "需要访问您的“定位权限”，基于您的位置信息提供打卡水印设置，请开启权限"

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm
    }

    override fun getEnterAnim(): AnimatorSet? {
        return null
    }

    override fun getExitAnim(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * Read only when confirm is tapped, so it can be replaced at any time before that.
     */
    var listener: OnConfirmListener? = null

    fun setOnConfirmListener(onClickListen: OnConfirmListener) {
        listener = onClickListen
    }

    interface OnConfirmListener{
        fun onConfirm()
    }
}
