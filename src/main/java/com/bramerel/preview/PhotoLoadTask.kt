/*
 * Starts one compression per page of the photo at quality 100. Each compression reports to its own
 * PhotoFileCallback carrying the page index. Invoking the task as a function runs the whole batch.
 */
package com.bramerel.preview

import com.bramerel.data.entity.Photo
import imagecompress.engine.api.CompressorFactory
import kotlin.jvm.internal.Ref

class PhotoLoadTask(
    val photo: Photo,
    val counter: Ref.IntRef,
    val parent: ScanStep,
    val content: String
) : () -> Unit {
    val activity get() = parent.outer.owner.activity

    override fun invoke() {
        loadAllPhotos()
    }

    fun loadAllPhotos() {
        for (i in photo.pages!!.indices) {
            // A fresh compressor each pass gives every page its own source path and listener.
            val compressor = CompressorFactory.create(parent.outer.owner.activity)
            compressor.setSourcePath(photo.pages!![i])
            compressor.setQuality(100)
            compressor.setListener(PhotoFileCallback(this, i))
            compressor.launch()
        }
    }
}
