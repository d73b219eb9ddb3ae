/*
 * Reads the saved theme style id from default MMKV storage under "theme", falling back to
 * AppTheme.
 */
package app.cookie

import com.baidu.ocr.ui.R
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

object ThemeConfig {

    init {
        // 延迟创建 Gson，结果未被使用
        lazy { Gson() }
    }

    @JvmStatic
    fun getTheme(): Int {
        return MMKV.defaultMMKV().getInt("theme",R.style.AppTheme)
    }
}
