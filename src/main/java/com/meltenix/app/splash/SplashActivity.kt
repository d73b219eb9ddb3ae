/*
 * Runs the splash screen: it stores agreement links and account keys in SpHelper preferences,
 * gates entry on privacy consent, then plays an animation and opens MainActivity after a delay.
 * initView always starts the agreement lookup first. If consent is already recorded, it goes
 * straight to startSplashAnimation; otherwise the dialog's agree path records consent and does the
 * same, while cancel finishes the activity. startSplashAnimation schedules goMainRunnable on
 * handler, and onDestroy clears that handler so a destroyed splash does not open the main screen.
 */
package com.meltenix.app.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.core.base.app.App
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.tj.scan.cuteclaw.R
import com.scanner.app.ui.MainActivity
import com.scanner.app.ui.base.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import common.core.util.tools.ChannelUtil
import common.core.util.tools.FileEntry
import common.core.util.tools.SpHelper
import common.network.api.client.ApiClient
import common.privacy.data.local.prefs.PrivacyManager
import app.ui.main.home.dialog.PhotoBrowseFragment.AgreementListener as PrivacyCallback
import app.ui.main.home.dialog.PhotoBrowseFragment as PrivacyDialog

class SplashActivity : BaseActivity() {
    /**
     * Holds the single delayed navigation post; onDestroy removes all of its callbacks.
     */
    private val handler = Handler()
    override fun getLayoutId() = R.layout.activity_splash


    override fun onDestroy() {
        super.onDestroy()
        // Removing with a null token drops every queued runnable, so a splash destroyed within the
        // 3000 ms never reaches goMain.
        mainHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
    }

    private val goMainRunnable = Runnable {
        FileEntry.log("splash","goMain")
        goMain()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed on every key action, so the user cannot leave the splash with
        // it; other keys get the default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    fun getAgreementList() {
        // This channel skips the network and writes four fixed links under the same preference
        // keys the network path fills, then returns.
        if (ChannelUtil.getChannel(this) == "baidu") {
            //百度渠道使用硬编码协议地址，不调用网络接口
           
            SpHelper.put("privacy_agreement", "https://h5.acmetech.example/protocol-config/mzsm/732e7a50bb4e471eb30753a04d8f87d6.html")
            SpHelper.put("user_agreement", "https://h5.acmetech.example/protocol-config/mzsm/f62cc7ce0cec42e291fba18a061481ae.html")
            SpHelper.put("sdk_list_agreement", "https://h5.acmetech.example/protocol-config/mzsm/422d7ea39afe448898c771c2d5652ef5.html")
            SpHelper.put("detailed_list_agreement", "https://h5.acmetech.example/protocol-config/mzsm/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // The request runs on the IO dispatcher without being awaited, so initView continues at
        // once; any exception is swallowed and previously stored links stay as they were.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient(1).getApiService().getProtocolList()
                if (response.code == 200 && response.data != null) {
                    // protocolType maps to a key: 1 is privacy, 2 user, 7 sdk list, 8 detailed
                    // list. Null items and other types are ignored, and a later item of the same
                    // type overwrites an earlier one.
                    for (p in response.data) {
                        if (p?.protocolType?.toInt() == 1) SpHelper.put("privacy_agreement", p.protocolUrl)
                        if (p?.protocolType?.toInt() == 2) SpHelper.put("user_agreement", p.protocolUrl)
                        if (p?.protocolType?.toInt() == 7) SpHelper.put("sdk_list_agreement", p.protocolUrl)
                        if (p?.protocolType?.toInt() == 8) SpHelper.put("detailed_list_agreement", p.protocolUrl)
                    }
                }
            } catch (e: Exception) {
                // 静默失败，不阻塞主流程
            }
        }
    }

    fun fetchAccountInfo() {
        // Only registers the callback and returns; each override writes the values it receives to
        // SpHelper under fixed keys whenever it is called.
        KeyInfro.getAcccount("mzsm", false, "acmetech", object : AccountCallBack() {
            override fun baiduInfro(baiduAK: String?, baiduSK: String?) {
                SpHelper.put("baidu_ak", baiduAK)
                SpHelper.put("baidu_sk", baiduSK)
            }

            override fun callshowInfro(callShowAppKey: String?) {
                SpHelper.put("callshow_appkey", callShowAppKey)
            }

            override fun zijieInfro(ZiJieAk: String?, ZiJieSk: String?) {
                // The ZiJie values are stored under the huoshan keys.
                SpHelper.put("huoshan_ak", ZiJieAk)
                SpHelper.put("huoshan_sk", ZiJieSk)
            }

            override fun jishuInfro(jishuAppKey: String?) {
                SpHelper.put("appkey", jishuAppKey)
            }
        })
    }



    fun startSplashAnimation() {
        findViewById<LottieAnimationView>(R.id.iv_ani).visibility=View.VISIBLE
        findViewById<LottieAnimationView>(R.id.iv_ani).playAnimation()
        fetchAccountInfo()
        // The 3000 ms delay counts from the animation start and does not wait for the account
        // callbacks.
        handler.postDelayed(goMainRunnable, 3000)
    }
    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        getAgreementList()
        
        // 已同意隐私协议时跳过弹框，直接启动动画
        if (PrivacyManager.isAgreed()) {
            startSplashAnimation()
            return
        }
        
        PrivacyDialog.show(this, object : PrivacyCallback {
            override fun onAgree() {
                // Consent is persisted first, so the next launch takes the isAgreed shortcut and
                // skips the dialog.
                PrivacyManager.setAgreed(true)
                (App.getContext() as App).showHome()
                startSplashAnimation()
            }
            override fun onCancel() {
                finish()
            }
        })
    }

    private fun goMain() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP clears activities above an existing MainActivity in the task, and the finish
        // call below removes the splash from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        finish()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
}
