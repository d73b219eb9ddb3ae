/*
 * Checks that ThemeConfig.getTheme falls back to R.style.AppTheme while MMKV's default store has
 * no "theme" int, and returns the stored value once one is put.
 */
package app.cookie

import com.baidu.ocr.ui.R
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeConfigTest {

    @Test
    fun themeIsAppThemeUntilOneIsStored() {
        assertEquals(R.style.AppTheme, ThemeConfig.getTheme())
        MMKV.defaultMMKV().putInt("theme", android.R.style.Theme_Black)
        assertEquals(android.R.style.Theme_Black, ThemeConfig.getTheme())
    }
}
