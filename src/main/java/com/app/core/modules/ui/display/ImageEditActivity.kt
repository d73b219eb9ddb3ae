/*
 * Shows the picked picture with Glide and, only for feature 11, sends it for stretch restore.
 * initData starts observing the view model's stretchResult, then gets a token and posts the
 * picture as Base64 under "image". The progress bar stays up until a result arrives or no token is
 * got, and the decoded answer replaces the Glide picture.
 */
package com.app.core.modules.ui.display

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.core.main.ConfigRegistry
import app.util.core.main.TitleBarHelper
import appcore.viewmodel.common.ext.getViewModel
import com.bumptech.glide.Glide
import com.scanner.app.ui.base.BaseActivity
import com.tj.scan.cuteclaw.R
import com.zenrefen.orkajs.wkaks.CardRecognitionViewModel
import scanapp.tools.common.helper.support.TokenHelper
import java.io.File

/**
 * Shows the picture picked for a feature ("imageUri", "from_statu"); for 11 the picture goes to
 * stretch restore and the restored picture replaces it.
 */
class ImageEditActivity : BaseActivity() {

    private var fromStatu = 1
    private var imageUri: String? = null
    private val viewModel by lazy { getViewModel(CardRecognitionViewModel::class, null, null) }

    override fun getLayoutId(): Int = R.layout.activity_image_edit

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.setupTitleBar(this, findViewById(R.id.ll_image_edit))
        fromStatu = intent.getIntExtra("from_statu", 1)
        imageUri = intent.getStringExtra("imageUri")
        findViewById<TextView>(R.id.tv_image_edit_title).text = when (fromStatu) {
            11 -> "图像拉伸恢复"
            23 -> "图片超分辨率"
            else -> ""
        }
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_image_edit))
    }

    override fun bindListeners() {
        ConfigRegistry.bindClick(findViewById<View>(R.id.iv_image_edit_back)) { finish() }
    }

    override fun initData() {
        val path = imageUri
        // Other features only display the picture. A missing path also stops here, because there
        // is nothing to send.
        if (fromStatu != 11 || path == null) return
        val progress = findViewById<View>(R.id.pb_image_edit)
        progress.visibility = View.VISIBLE
        viewModel.stretchResult.observe(this) { result ->
            progress.visibility = View.GONE
            // An answer without an image only hides the progress bar and leaves the Glide picture
            // in place.
            val bytes = Base64.decode(result.image ?: return@observe, Base64.DEFAULT)
            val imageView = findViewById<ImageView>(R.id.iv_image_edit)
            // Clearing first stops a Glide load that is still running from replacing the restored
            // bitmap when it finishes.
            Glide.with(this).clear(imageView)
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        }
        TokenHelper.getToken(this, null, object : TokenHelper.TokenCallback {
            override fun onToken(token: String?) {
                // With no token, the bar is hidden and no request is sent.
                if (token.isNullOrEmpty()) {
                    progress.visibility = View.GONE
                    return
                }
                val body = HashMap<String, Any>()
                // NO_WRAP keeps the Base64 text on one line, without line breaks.
                body["image"] = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
                viewModel.stretchRestore(token, body)
            }
        })
    }
}
