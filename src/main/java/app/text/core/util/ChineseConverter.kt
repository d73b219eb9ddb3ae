package app.text.core.util

import com.github.houbb.opencc4j.util.ZhConverterUtil

/** The Simplified Chinese form of [c] (other characters come back unchanged). */
fun chineseToSimplified(c: Char): String = ZhConverterUtil.toSimple(c.toString())
