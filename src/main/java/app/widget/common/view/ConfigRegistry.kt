package app.widget.common.view

object ConfigRegistry {
    /** A page action of the document screen (rotate, or retake in its dispatcher). */
    interface PhotoBrowseFragment {
        fun rotate()
    }
}
