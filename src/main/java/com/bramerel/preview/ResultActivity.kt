/*
 * Turns the recognition extras into lines of text. The "typeResult" code picks which extras are
 * read, and each field becomes one line, with an empty string where a value is null. An unknown or
 * missing code leaves the text empty. Both buttons and the back key end the screen through close,
 * which sets the result code before finishing.
 */
package com.bramerel.preview

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.api.bean.response.CarIdentyResponse
import com.api.bean.response.LocationIdentyResponse
import com.api.bean.response.RedWineResult
import com.api.bean.response.SealIdentyResponse
import com.api.bean.response.WordsResultBean
import com.bumptech.glide.Glide
import com.scanner.app.ui.base.BaseActivity
import com.tj.scan.cuteclaw.R

/**
 * Shows a recognition result sent by the document screen: "typeResult" 2 (red wine or car), 3
 * (seal), 4 (vehicle certificate), 5 (business licence) or 8 (landmark), with the picture from
 * "image" when given. Saving returns 778, going back returns 779.
 */
class ResultActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_result

    override fun initView(savedInstanceState: Bundle?) {
        title = "识别结果"
        // The image view becomes visible only when an "image" path was passed.
        intent.getStringExtra("image")?.let {
            val image = findViewById<ImageView>(R.id.iv_result_image)
            image.visibility = View.VISIBLE
            Glide.with(this).load(it).into(image)
        }
        findViewById<TextView>(R.id.tv_result_text).text = resultLines().joinToString("\n")
    }

    override fun bindListeners() {
        findViewById<Button>(R.id.btn_result_save).setOnClickListener { close(778) }
        findViewById<Button>(R.id.btn_result_back).setOnClickListener { close(779) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = close(779)

    private fun close(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private fun resultLines(): List<String> {
        val lines = mutableListOf<String>()
        // Reads a map keyed by field name; each entry adds a line "name：words". A missing extra or
        // one of the wrong type adds nothing.
        val words = { key: String ->
            (intent.getSerializableExtra(key) as? Map<String, WordsResultBean>)
                ?.forEach { (name, value) -> lines += "$name：${value.words ?: ""}" }
        }
        // A missing code reads as 0, which matches no branch.
        when (intent.getIntExtra("typeResult", 0)) {
            // Red wine and car results are each checked, so either, both or neither may add lines.
            2 -> {
                (intent.getSerializableExtra("redWineResult") as? RedWineResult)?.let {
                    lines += "酒名：${it.wineNameCn ?: ""}"
                    lines += "国家：${it.countryCn ?: ""}"
                    lines += "类型：${it.classifyByColor ?: ""}"
                    lines += "简介：${it.description ?: ""}"
                }
                (intent.getSerializableExtra("carResult") as? CarIdentyResponse)?.let { car ->
                    car.result?.forEach { lines += "${it.name ?: ""} ${it.year ?: ""} ${it.score}" }
                    // The colour line is added only when a colour was returned.
                    car.color_result?.let { lines += "颜色：$it" }
                }
            }
            // Adds one line per seal, holding its major text, or an empty line when that text is
            // missing.
            3 -> (intent.getSerializableExtra("sealResult") as? SealIdentyResponse)?.result
                ?.forEach { lines += it.major?.words ?: "" }
            4 -> words("carQualityResult")
            5 -> words("businessLicenseResult")
            8 -> (intent.getSerializableExtra("locationResult") as? LocationIdentyResponse)?.result
                ?.landmark?.let { lines += it }
        }
        return lines
    }
}
