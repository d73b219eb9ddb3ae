/*
 * Reads a whole file into memory as one byte array.
 */
package scanapp.utils.common.helper

import java.io.File

object ByteUtil {
    fun fileToBytes(path: String): ByteArray = File(path).readBytes()
}
