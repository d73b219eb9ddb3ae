/*
 * Covers small helpers from app.cookie.core.util: watermarking and rotating bitmaps, reading EXIF
 * rotation, copying files, checking mobile numbers, normalizing text and storing a notebook id.
 * Bitmaps start solid black, so any drawn pixel shows up as a non-black value.
 */
package app.cookie.core.util

import android.graphics.Bitmap
import android.graphics.Color
import androidx.exifinterface.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UtilHelpersTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun black(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }

    private fun pixels(bm: Bitmap) = IntArray(bm.width * bm.height).also { bm.getPixels(it, 0, bm.width, 0, 0, bm.width, bm.height) }

    @Test
    fun watermarkDrawsOnCopyAndRecyclesSource() {
        val context = RuntimeEnvironment.getApplication()
        for ((w, h) in listOf(200 to 300, 300 to 200)) {
            val source = black(w, h)
            val marked = addWatermark(context, source, "仅供办理使用")
            assertNotSame(source, marked)
            // addWatermark returns a new bitmap and recycles the one it was given, so callers must
            // not use the source afterwards.
            assertTrue(source.isRecycled)
            assertEquals(w, marked.width)
            assertTrue(pixels(marked).any { it != Color.BLACK })
        }
        // an empty text draws nothing and returns
        val blank = addWatermark(context, black(100, 150), "")
        assertTrue(pixels(blank).all { it == Color.BLACK })
    }

    @Test
    fun rotationOfBitmapsAndExif() {
        val source = black(30, 20)
        // A 90-degree turn swaps the sides, 30 by 20 becoming 20 by 30, and unlike addWatermark it
        // leaves the source usable.
        val rotated = rotateBitmap(source, 90)!!
        assertEquals(20, rotated.width)
        assertEquals(30, rotated.height)
        assertFalse(source.isRecycled)
        assertNull(rotateBitmap(null, 90))

        val jpeg = tmp.newFile("r.jpg")
        assertTrue(saveBitmap(source, jpeg))
        // A freshly saved JPEG has no orientation tag and reads as 0; after ORIENTATION_ROTATE_90
        // is written it reads as 90, and a null path gives 0.
        assertEquals(0, getExifRotation(jpeg.path))
        ExifInterface(jpeg.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        assertEquals(90, getExifRotation(jpeg.path))
        assertEquals(0, getExifRotation(null))
    }

    @Test
    fun filesNumbersTextAndNotebookId() {
        val from = tmp.newFile("a.bin").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val to = tmp.root.resolve("b.bin")
        assertEquals(0, copyFile(from.path, to.path))
        assertTrue(from.readBytes().contentEquals(to.readBytes()))
        // copyFile returns 0 on success and -1 when the source file does not exist.
        assertEquals(-1, copyFile(tmp.root.resolve("none").path, to.path))

        assertTrue(isMobileNumber("13912345678"))
        // Only the 11-digit number starting 13 passes; a 12 start, 10 or 12 digits, a letter and
        // null all fail.
        for (bad in listOf("12912345678", "1391234567", "139123456789", "1391234567a", null)) assertFalse(isMobileNumber(bad))

        // normalize turns traditional characters into simplified ones and lowercases Latin
        // letters.
        assertEquals("后来abc", normalize("後來ABC"))

        assertEquals(0, getNotebookId())
        saveNotebookId(42)
        assertEquals(42, getNotebookId())
    }
}
