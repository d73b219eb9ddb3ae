package com.bramerel.preview

import scan.confirm.core.impl.ConfigRegistry
import app.core.common.util.FolderItem

class ReadyListener(private val activity: DocumentScanActivity) : ConfigRegistry.ConfirmHandler
{
    override fun onConfirm()
    {
        // Ready is set only from inside the execute block.
        FolderItem.execute(activity)
        {
            activity.ready = true
        }
    }
}
