package com.bramerel.preview

import scan.confirm.core.impl.ConfigRegistry
import scan.util.core.impl.FolderItem

class ReadyListener(private val activity: DocumentScanActivity) : ConfigRegistry.ConfirmHandler
{
    override fun onConfirm()
    {
        // Ready is set only from inside the checkFile block.
        FolderItem.checkFile(activity)
        {
            activity.setReady(true)
        }
    }
}
