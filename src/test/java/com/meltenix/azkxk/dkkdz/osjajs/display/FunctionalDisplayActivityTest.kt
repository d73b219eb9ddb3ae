/*
 * Checks that FunctionalDisplayActivity takes its title, message and Lottie animation from the int
 * extra "from_statu". It also checks that the use button forwards the same code to
 * ImagePickerActivity. start builds a set-up activity for a code, and texts reads the title and
 * then the message.
 */
package com.meltenix.azkxk.dkkdz.osjajs.display

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.app.core.modules.ui.picker.ImagePickerActivity
import com.tj.scan.cuteclaw.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class FunctionalDisplayActivityTest {

    private fun start(code: Int) = Robolectric.buildActivity(FunctionalDisplayActivity::class.java,
        Intent().putExtra("from_statu", code)).setup().get()

    private fun texts(a: FunctionalDisplayActivity) = listOf(R.id.functional_display_title, R.id.functional_display_message)
        .map { a.findViewById<TextView>(it).text.toString() }

    @Test
    fun codesShowTheirTitleTextAndAnimation() {
        // Codes 11 and 23 each have their own text and an animation. Code 12 is checked after the
        // loop for its text only.
        for ((code, expected) in listOf(11 to listOf("图像拉伸恢复", "自动识别图像，修复过度拉伸"),
                23 to listOf("图片超分辨率", "无损放大优化，图片瞬间清晰"))) {
            val a = start(code)
            assertEquals(expected, texts(a))
            val lottie = a.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
            // The composition loads asynchronously. The test idles the main looper and sleeps 20
            // ms, up to 100 times (about 2 seconds), until the composition is set.
            for (i in 0 until 100) {
                if (lottie.composition != null) break
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
            }
            assertNotNull(lottie.composition)
        }
        assertEquals(listOf("功能介绍", "选择一张图片开始使用"), texts(start(12)))
    }

    @Test
    fun immediateUseWithAllFilesAccessOpensPickerWithSameCode() {
        ShadowEnvironment.addExternalDir("sd") // all-files access needs a volume
        val a = start(23)
        a.findViewById<TextView>(R.id.tv_functional_display_immediate_use).performClick()
        // One click must both start the picker carrying code 23 and finish this screen.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(listOf(ImagePickerActivity::class.java.name, 23), listOf(next.component!!.className, next.getIntExtra("from_statu", 0)))
        assertTrue(a.isFinishing)
    }
}
