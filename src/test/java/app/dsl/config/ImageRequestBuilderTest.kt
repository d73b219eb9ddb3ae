/*
 * Checks the Glide request types the app gets: Glide.with returns ImageRequests, whose load calls
 * produce ImageRequestBuilder, and chained options keep that type. getDownloadOnlyRequest turns a
 * drawable chain into a File request that caches source data on disk, runs at low priority, skips
 * the memory cache and keeps the override size.
 */
package app.dsl.config

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageRequestBuilderTest {

    @Test
    fun chainKeepsTypeAndDownloadOnlyGivesFileRequest() {
        // Glide.with hands out the generated module's ImageRequests, as the app's callers get it.
        val requests = Glide.with(RuntimeEnvironment.getApplication()) as ImageRequests
        assertTrue(requests.load(File("page.jpg")) is ImageRequestBuilder<*>)
        val chain: ImageRequestBuilder<Drawable> = requests.asDrawable().load(File("page.jpg"))
            .placeholder(android.R.drawable.ic_menu_gallery).centerCrop().override(40, 30)
            .skipMemoryCache(false).priority(Priority.HIGH)
        assertEquals(40, chain.overrideWidth)
        assertEquals(Priority.HIGH, chain.priority)

        // The chain keeps its HIGH priority after this call, so the download options are set on a
        // separate request, not on the chain.
        val download: ImageRequestBuilder<File> = chain.getDownloadOnlyRequest()
        assertEquals(DiskCacheStrategy.DATA, download.diskCacheStrategy)
        assertEquals(Priority.LOW, download.priority)
        assertTrue(download.isSkipMemoryCacheSet)
        assertEquals(40, download.overrideWidth)
        // the source chain keeps its own options
        assertEquals(Priority.HIGH, chain.priority)
    }
}
