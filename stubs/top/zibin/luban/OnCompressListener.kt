// Stand-in for Luban's OnCompressListener (top.zibin:Luban, not served by Maven Central).
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File)

    fun onError(e: Throwable)
}
