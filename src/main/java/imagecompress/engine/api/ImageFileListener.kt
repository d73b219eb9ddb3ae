/*
 * Receives a compression run's start, its result file or its error.
 */
package imagecompress.engine.api

import java.io.File

interface ImageFileListener {
    fun onStart()

    fun onImageFile(file: File)

    fun onLoadError(e: Throwable)
}
