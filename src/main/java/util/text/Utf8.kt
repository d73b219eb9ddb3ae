package util.text

import java.io.EOFException

import okio.Buffer

/**
 * Returns true if the first code points of this buffer, read from a copy of at most 64 bytes,
 * decode as UTF-8 and contain no control characters other than whitespace; false otherwise.
 */
fun Buffer.isProbablyUtf8(): Boolean {
    try {
        val prefix = Buffer()
        // Cap the copy at 64 bytes so only a short prefix is inspected, however large the buffer.
        val byteCount = size.coerceAtMost(64L)
        copyTo(prefix, 0, byteCount)
        // At most 16 code points are checked; a prefix that runs out first counts as text.
        repeat(16) {
            if (prefix.exhausted()) return true

            val codePoint = prefix.readUtf8CodePoint()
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
