/*
 * Shows a modal agreement dialog with the app title and a paragraph holding two tappable links,
 * one to the privacy policy and one to the user agreement, and reports the user's choice through
 * AgreementListener. Callers open it with show, which sets the listener and the owner activity
 * before the dialog appears. onCreate then makes the window full width and calls setupViews, which
 * builds the linked text and wires both buttons. Touching outside does not close the dialog. The
 * back key finishes the owning activity instead.
 */
package app.ui.main.home.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import common.core.util.tools.SpHelper
import app.ui.main.home.HomeFragment
import com.airbnb.lottie.LottieAnimationView
import com.base.text.span.SpanBuilder
import com.umeng.umzid.R

class PhotoBrowseFragment(context: Context) : Dialog(context) {

    /**
     * Callbacks for the two buttons: onAgree is followed by dismiss(), while onCancel leaves the
     * dialog open for the listener to handle.
     */
    interface AgreementListener {
        fun onCancel()
        fun onAgree()
    }

    /**
     * Must be set before either button is tapped, because both click handlers dereference it with
     * !!.
     */
    private var listener: AgreementListener? = null


     /**
      * Both links write the same "agreementDialogIsClick" flag as true before opening their page,
      * so tapping either one records it.
      */
     object FileEntry {
        fun openPrivacyPolicy(context: Context) {
            SpHelper.put("agreementDialogIsClick", true)
            HomeFragment.WebLauncher.openWebPage(context, "privacy_agreement", "隐私政策", 1)
        }

        fun openUserAgreement(context: Context) {
            SpHelper.put("agreementDialogIsClick", true)
            HomeFragment.WebLauncher.openWebPage(context, "user_agreement", "用户协议", 1)
        }
    }

    companion object {

        /**
         * A null activity makes the whole call do nothing. Otherwise the owner activity is set
         * before show() so that onKeyDown can finish it.
         */
        fun show(activity: Activity?, listener: AgreementListener?) {
            val dialog = activity?.let { PhotoBrowseFragment(it) }
            dialog?.apply {
                setAgreementListener(listener)
                setOwnerActivity(activity!!)
                show()
            }
        }
    }

    fun setAgreementListener(listener: AgreementListener?) {
        this.listener = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement)
        setCanceledOnTouchOutside(false)
        // Only the layout's own background shows.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Spans the full screen width, and the height follows the layout's content.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Must run after setContentView, because setupViews looks up views in that layout.
        setupViews()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back key finishes the owning activity; every key is consumed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    fun setupViews() {
        findViewById<TextView>(com.tj.scan.cuteclaw.R.id.tv_title).text = "欢迎使用" + context.getString(R.string.app_name)
        // A transparent highlight stops a tinted box flashing over a link when it is tapped.
        findViewById<TextView>(com.tj.scan.cuteclaw.R.id.tv_agreement).highlightColor = Color.TRANSPARENT
        val spanBuilder: SpanBuilder = SpanBuilder.with(findViewById<TextView>(com.tj.scan.cuteclaw.R.id.tv_agreement))
        spanBuilder.append("根据《常见类型移动互联网应用程序必要个人信息范围规定》，${context.getString(R.string.app_name)}为实用工具类APP，基本功能服务为“文件管理、文档处理”。")
        spanBuilder.append("\n在您使用我们产品前，请仔细阅读")
        spanBuilder.append("《隐私政策》")
        spanBuilder.setForegroundColor(Color.parseColor("#004EFF"))
        spanBuilder.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    FileEntry.openPrivacyPolicy(context)
                }

                // Replaces the default link paint so the link keeps its foreground color and stays
                // underlined.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#004EFF")
                    ds.isUnderlineText = true
                }
            })
        spanBuilder.append("和")
        spanBuilder.append("《用户服务协议》")
        spanBuilder.setForegroundColor(Color.parseColor("#004EFF"))
        spanBuilder.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    FileEntry.openUserAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#004EFF")
                    ds.isUnderlineText = true
                }
            })
        spanBuilder.append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")
        spanBuilder.create()
        // Cancel only notifies the listener; the dialog stays open unless the listener closes it.
        findViewById<TextView>(com.tj.scan.cuteclaw.R.id.tv_cancel).setOnClickListener {
            listener!!.onCancel()
        }
        // Agree notifies the listener first and then closes the dialog.
        findViewById<LottieAnimationView>(com.tj.scan.cuteclaw.R.id.tv_agree).setOnClickListener {
            listener!!.onAgree()
            dismiss()
        }
    }

}
