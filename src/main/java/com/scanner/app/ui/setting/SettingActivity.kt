/*
 * Opens the two agreement pages and sends trimmed feedback text in a coroutine, showing one toast
 * for success and another for any failure.
 */
package com.scanner.app.ui.setting

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.common.core.util.ToastUtil
import app.repository.data.remote.recognition.PhotoBrowseFragment
import app.ui.main.home.HomeFragment
import com.recognize.api.bean.FeedbackBean
import com.recognize.api.bean.result.NetResult
import com.scanner.app.ui.base.BaseActivity
import com.tj.scan.cuteclaw.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Settings: the two agreement pages and a feedback form sent through the repository. */
class SettingActivity : BaseActivity() {

    /**
     * MainScope runs on the main thread, so the toasts and setText inside launch need no thread
     * switch; onDestroy cancels it.
     */
    private val scope = MainScope()

    override fun getLayoutId() = R.layout.activity_setting

    override fun bindListeners() {
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            HomeFragment.WebLauncher.openWebPage(this, "privacy_agreement", "隐私政策", 1)
        }
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            HomeFragment.WebLauncher.openWebPage(this, "user_agreement", "用户协议", 1)
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener { sendFeedback() }
    }

    private fun sendFeedback() {
        val input = findViewById<EditText>(R.id.et_feedback)
        // Trimmed, so input made only of spaces counts as empty.
        val content = input.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtil.show("请输入反馈内容")
            return
        }
        scope.launch {
            // A thrown exception becomes NetResult.Error, so it gets the same failure toast as an
            // error result.
            val result = try {
                PhotoBrowseFragment().feedback(FeedbackBean(content))
            } catch (e: Exception) {
                NetResult.Error(e)
            }
            if (result is NetResult.Success) {
                // The input is cleared only on success, so the text stays for a retry after a
                // failure.
                input.setText("")
                ToastUtil.show("反馈已提交")
            } else {
                ToastUtil.show("反馈提交失败")
            }
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy, so a pending request does not reach the views
        // afterwards.
        scope.cancel()
        super.onDestroy()
    }
}
