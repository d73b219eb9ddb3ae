package scanapp.tools.common.helper.support

import android.content.Context
import app.data.common.util.file.ImageFileUtils
import java.io.File

/** A new page file (cropped pages become document pages, so they are kept with the others). */
object FileUtils {
    fun createTempFile(context: Context, name: String): File = ImageFileUtils.createImageFile(context, name)
}
