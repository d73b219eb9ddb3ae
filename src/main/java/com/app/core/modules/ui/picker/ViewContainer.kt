package com.app.core.modules.ui.picker

/** One picker cell: an image path with type 1, or the camera tile with type 4 and an empty url. */
data class ViewContainer(val url: String, val type: Int)
