package util.text

import java.io.EOFException

import u3090u5187u5187u3090u3090u5187u3090ubca0ubca0.u3093u3093ubca0u5187u3093u3093u3090ubca0_2

/**
 * Returns true if the first code points of this buffer, read from a copy of at most 64 bytes,
 * decode as UTF-8 and contain no control characters other than whitespace; false otherwise.
 */
fun u3093u3093ubca0u5187u3093u3093u3090ubca0_2.isProbablyUtf8(): Boolean {
    try {
        val prefix = u3093u3093ubca0u5187u3093u3093u3090ubca0_2()
        // Cap the copy at 64 bytes so only a short prefix is inspected, however large the buffer.
        val byteCount = ゐゐ베베ゐ冇ゐゐん베().coerceAtMost(64L)
        베베베베ゐゐゐ(prefix, 0, byteCount)
        // At most 16 code points are checked; a prefix that runs out first counts as text.
        repeat(16) {
            if (prefix.ゐ冇베베베冇んゐ()) return true

            val codePoint = prefix.冇んゐんん베베ん冇冇()
            // Tabs and newlines pass; other control characters mean binary content.
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (_: EOFException) {
        // A read that hits EOFException counts as not UTF-8.
        return false
    }
}
