/*
 * Checks that measureWithResult returns the block's value with its elapsed milliseconds and
 * measureMillis returns just the time; 19 leaves a millisecond of slack below the 20 ms sleep.
 */
package app.util.timing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BenchmarksTest {

    @Test
    fun measuresReturnBlockResultAndElapsedMillis() {
        val (result, ms) = measureWithResult { Thread.sleep(20); "done" }
        assertEquals("done", result)
        assertTrue(ms in 19.0..10_000.0)
        assertTrue(measureMillis { Thread.sleep(20) } in 19.0..10_000.0)
    }
}
