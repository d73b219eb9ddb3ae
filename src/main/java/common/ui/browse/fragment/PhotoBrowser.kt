package common.ui.browse.fragment

object PhotoBrowser {

    /** Runs what needs the granted permissions: the camera's album button calls it. */
    interface PhotoBrowseFragment {
        fun onGranted()
    }
}
