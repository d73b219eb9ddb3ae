package com.bramerel.preview

/** One watermark run over the pages, owned by the listener that started it. */
class ScanStep(val owner: WatermarkListener) {
    val outer: ScanStep get() = this
}
