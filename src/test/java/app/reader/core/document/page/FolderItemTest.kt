/*
 * Tests FolderItem.create, which reads one page, numbered from 1, of a Document listing image file
 * paths. A good page yields a PageInfo with the image's pixel size, its raw bytes and its EXIF
 * image description as annotations. A page number below 1 throws IllegalArgumentException, and
 * each broken case tried here comes out as a WrappedException around an IOException.
 */
package app.reader.core.document.page

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import app.reader.core.PageInfo
import app.reader.core.WrappedException
import app.reader.core.document.Document
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FolderItemTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun picture(): File {
        val file = tmp.newFile("page1.jpg")
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The EXIF description written here is what comes back as the page's only annotation.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "receipt"); saveAttributes() }
        return file
    }

    @Test
    fun pageOneGivesItsSizeContentAndAnnotations() {
        val file = picture()
        // Only page 1 is read, so the missing second path causes no error.
        val page = FolderItem.create(Document(listOf(file.path, "missing.jpg")), 1) as PageInfo
        assertEquals(64, page.width)
        assertEquals(48, page.height)
        assertArrayEquals(file.readBytes(), page.content)
        assertEquals(listOf("receipt"), page.annotations)
    }

    @Test
    fun pageZeroAndBrokenDocumentsThrow() {
        val picture = picture()
        try {
            FolderItem.create(Document(listOf(picture.path)), 0)
            fail()
        } catch (e: IllegalArgumentException) {
            assertEquals("The page number must be greater than or equal to 1.", e.message)
        }
        val text = tmp.newFile("notes.txt").apply { writeText("not a picture") }
        // not a picture, no pages, a missing file, a page past the end
        val broken = listOf(listOf(text.path) to 1, emptyList<String>() to 1, listOf(picture.path + "x") to 1, listOf(picture.path) to 2)
        for ((pages, number) in broken) {
            try {
                FolderItem.create(Document(pages), number)
                fail()
            } catch (e: WrappedException) {
                // Every broken case, even a page past the end, surfaces as an IOException wrapped
                // in WrappedException.
                assertTrue(e.cause is java.io.IOException)
            }
        }
    }
}
