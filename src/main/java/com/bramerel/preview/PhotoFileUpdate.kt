package com.bramerel.preview

class PhotoFileUpdate(private val owner: PhotoFileCallback) : Runnable
{
    override fun run()
    {
        val task = owner.task
        val activity = task.activity

        // The activity position follows the shared counter on every update.
        activity.setPosition(
            task.index.element
        )

        val list = task.item.list!!

        // The last photo has been processed
        if (owner.index == list.size - 1)
        {
            activity.loadingDialog?.dismiss()

            activity.previewView.showPhoto(
                activity.photo!!.imagePath
            )
        }
    }
}
