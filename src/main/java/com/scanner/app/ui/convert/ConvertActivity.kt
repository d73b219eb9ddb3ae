/*
 * Holds the picked page paths, updates the count after each pick, and starts the document detail
 * screen with a new Photo built from them. Each pick replaces the previous set rather than adding
 * to it.
 */
package com.scanner.app.ui.convert

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.common.core.util.ToastUtil
import app.util.core.main.ConfigRegistry
import app.util.core.main.TitleBarHelper
import com.bramerel.data.entity.Photo
import com.bramerel.preview.ui.camera.PhotoPreviewActivity
import com.meltenix.photoconvert.ui.PhotoDetailActivity
import com.scanner.app.ui.base.BaseActivity
import com.tj.scan.cuteclaw.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Format conversion: pictures chosen in the album picker (request 700) become one document that the
 * document detail saves as PDF or as images.
 */
class ConvertActivity : BaseActivity() {

    private val pages = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_convert

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.setupTitleBar(this, findViewById(R.id.ll_convert))
        showCount()
    }

    override fun bindListeners() {
        ConfigRegistry.bindClick(findViewById<View>(R.id.iv_convert_back)) { finish() }
        ConfigRegistry.bindClick(findViewById<View>(R.id.tv_convert_pick)) {
            // Request code 700 is the one onActivityResult checks for.
            startActivityForResult(Intent(this, PhotoPreviewActivity::class.java), 700)
        }
        ConfigRegistry.bindClick(findViewById<View>(R.id.tv_convert_start)) {
            if (pages.isEmpty()) {
                ToastUtil.show("未选择照片")
            } else {
                val now = System.currentTimeMillis()
                // The name is "格式转换_" followed by the current time in the yyyyMMdd_HHmmss pattern.
                val name = "格式转换_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date(now))
                startActivity(
                    Intent(this, PhotoDetailActivity::class.java)
                        .putExtra("photos", Photo(ArrayList(pages), null, name, null, 0, now))
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A canceled pick keeps the earlier pages.
        if (requestCode == 700 && resultCode == RESULT_OK) {
            pages.clear()
            data?.getStringArrayListExtra("paths")?.let { pages.addAll(it) }
            showCount()
        }
    }

    private fun showCount() {
        findViewById<TextView>(R.id.tv_convert_count).text = "已选择${pages.size}张图片"
    }
}
