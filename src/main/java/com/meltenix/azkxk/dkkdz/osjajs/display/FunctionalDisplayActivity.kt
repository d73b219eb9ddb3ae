/*
 * Shows an introduction screen for one image feature and then hands off to the image picker.
 * initView reads the integer extra "from_statu", stores it in fromStatu, and uses it to pick the
 * title, subtitle and Lottie animation for that feature. Tapping the use button goes through
 * FolderItem's permission request. Every success path, whether the direct callback or either
 * request code in onActivityResult, ends in startDisplayActivity. That method forwards the same
 * fromStatu to ImagePickerActivity and closes this screen, so the picker always receives the code
 * of the feature that was shown here.
 */
package com.meltenix.azkxk.dkkdz.osjajs.display

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.tj.scan.cuteclaw.R
import com.app.core.modules.ui.picker.ImagePickerActivity
import com.scanner.app.ui.base.BaseActivity
import core.core.util.util.FolderItem
import app.util.core.main.ConfigRegistry
import app.util.core.main.TitleBarHelper

/**
 * Feature intro screen driven by one integer code. fromStatu is written only in initView and read
 * only in startDisplayActivity.
 */
class FunctionalDisplayActivity : BaseActivity() {
    /**
     * Starts at 1 and is overwritten by the "from_statu" extra, which also defaults to 1. A launch
     * without the extra therefore shows the code 1 texts and animation and forwards 1 to the
     * picker.
     */
    private var fromStatu: Int = 1

    /**
     * The layout must contain every view id that initView looks up with findViewById, or those
     * calls fail at runtime.
     */
    override fun getLayoutId(): Int {

        return R.layout.activity_functional_display
    }

    /**
     * Left empty because both click handlers are bound at the end of initView instead.
     */
    override fun bindListeners() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        val ll_functional_display_all = findViewById<LinearLayout>(R.id.ll_functional_display_all)
        // The title bar is set up against the root LinearLayout before any branch below changes
        // the texts.
        TitleBarHelper.setupTitleBar(this, ll_functional_display_all)

        val intent = getIntent()
        if (intent != null) {
            // Handled codes are 1 to 9, 11 and 20 to 25. Any other value, such as 10 or 0, matches
            // no branch and leaves the layout's own texts with no animation started. That value is
            // still stored and forwarded to the picker unchanged.
            fromStatu = intent.getIntExtra("from_statu", 1)
            // Each branch sets the title and message, then, except for 25, loads an animation from
            // its own asset folder. imageAssetsFolder is assigned before setAnimation so that
            // image references inside that data.json resolve under the matching images folder.
            // playAnimation then starts it. Each step repeats findViewById on the same id, so all
            // three calls act on the one LottieAnimationView.
            when (fromStatu) {
                1 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("漫画脸")
                    findViewById<TextView>(R.id.functional_display_message).setText("一键生成专属你的漫画神颜")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_mhl/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_mhl/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                2 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("老照片修复")
                    findViewById<TextView>(R.id.functional_display_message).setText("无损修复高清画质，还原你记忆中的色彩")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_lzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_lzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                3 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("智能变美")
                    findViewById<TextView>(R.id.functional_display_message).setText("智能匹配美颜数值，质感人像一键get")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_znbm/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_znbm/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                4 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("人像年龄变换")
                    // An empty string clears the subtitle rather than keeping the layout's default
                    // text. Codes 20 and 22 do the same.
                    findViewById<TextView>(R.id.functional_display_message).setText("")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_nlbh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_nlbh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                5 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("活照片")
                    findViewById<TextView>(R.id.functional_display_message).setText("智能图片插帧功能，让你的图片“动”起来")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_hzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_hzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                6 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("人像抠图")
                    findViewById<TextView>(R.id.functional_display_message).setText("智能抠图，发丝级细节处理")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_rxkt/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxkt/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                7 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("人像融合")
                    findViewById<TextView>(R.id.functional_display_message).setText("趣味玩法 秒变人脸")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_rxrh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxrh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                8 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("百变发型")
                    findViewById<TextView>(R.id.functional_display_message).setText("百变造型，超多发型随心换！")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_bbfx/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_bbfx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                9 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("希区柯克")
                    findViewById<TextView>(R.id.functional_display_message).setText("电影级希区柯克变焦镜头 一键演绎科幻大片")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_xqkk/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_xqkk/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                11 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("图像拉伸恢复")
                    findViewById<TextView>(R.id.functional_display_message).setText("自动识别图像，修复过度拉伸")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_lsxf/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_lsxf/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                // The numbering jumps from 11 to 20. Callers must send exactly these values,
                // because nothing maps nearby numbers onto a branch.
                20 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("风格转换")
                    findViewById<TextView>(R.id.functional_display_message).setText("")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_fgzh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_fgzh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                21 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("图片增强")
                    findViewById<TextView>(R.id.functional_display_message).setText("提升图片质量，打造大片质感")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_txzq/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_txzq/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                22 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("人像特效")
                    findViewById<TextView>(R.id.functional_display_message).setText("")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_rxtx/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxtx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                23 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("图片超分辨率")
                    findViewById<TextView>(R.id.functional_display_message).setText("无损放大优化，图片瞬间清晰")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_tpcfbl/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_tpcfbl/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                24 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("天空分割")
                    findViewById<TextView>(R.id.functional_display_message).setText("更换图片背景，重现想象世界")

                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_tkfg/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_tkfg/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }

                // Only the texts are set for code 25. No asset folder or animation is loaded, so
                // the Lottie view keeps whatever state the layout gives it.
                25 -> {
                    findViewById<TextView>(R.id.functional_display_title).setText("图片评分")
                    findViewById<TextView>(R.id.functional_display_message).setText("AI智能打分，精确解析图片质量")
                }

            }
        }

        // Closes the screen without starting the picker and without setting a result.
        ConfigRegistry.bindClick(findViewById<ImageView>(R.id.functional_display_back)) {
            finish()
        }

        // Passes the required permission list, 0, and request code 1001 to FolderItem. The
        // trailing lambda runs startDisplayActivity, so the picker opens only through this
        // callback or through onActivityResult.
        ConfigRegistry.bindClick(findViewById<TextView>(R.id.tv_functional_display_immediate_use)) {
            FolderItem.requestPermissions(this, FolderItem.requiredPermissions, 0, 1001) {
                startDisplayActivity()
            }
        }

    }

    /**
     * Two request codes can lead to the picker. Since each is tested in its own if on the same
     * requestCode, at most one branch runs per result. The result code and data are not inspected;
     * both branches decide only from FolderItem's permission state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 799) {
            // 重新检查权限是否已获取
            if (FolderItem.hasPermissions(*FolderItem.requiredPermissions)) {
                startDisplayActivity()
            }
        }

        if (requestCode == 1001) {
            // For 1001 the decision is left to FolderItem.onPermissionGranted, which is given
            // startDisplayActivity as its callback.
            FolderItem.onPermissionGranted {
                startDisplayActivity()
            }
        }
    }

    /**
     * Every route to the picker goes through here, and each call is wrapped in one more
     * FolderItem.checkPermission. A new picker is started only when that check runs its lambda.
     */
    private fun startDisplayActivity() {
        FolderItem.checkPermission(this) {
            val intent = Intent(this, ImagePickerActivity::class.java)
            // The picker receives the same "from_statu" key and the code chosen in initView, for
            // example 23 when this screen showed code 23.
            intent.putExtra("from_statu", fromStatu)
            // Sent as false on this path, so the picker is always opened with isCameraToGallery
            // false from this screen.
            intent.putExtra("isCameraToGallery", false)
            startActivity(intent)
            // finish follows startActivity so that pressing back in the picker does not return to
            // this intro screen. It also means a second permission callback arriving later would
            // act on an already finishing activity.
            finish()
        }
    }


}
