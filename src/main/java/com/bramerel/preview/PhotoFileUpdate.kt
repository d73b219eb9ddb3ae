/*
 * Runnable that shows the task's counter as progress and, when the owner's index is the last page,
 * closes the dialog.
 */
package com.bramerel.preview

class PhotoFileUpdate(private val owner: PhotoFileCallback) : Runnable
{
    override fun run()
    {
        val task = owner.task
        val activity = task.activity

        activity.updateProgress(
            task.counter.element
        )

        val list = task.photo.pages!!

        // The last page has been processed: show the watermarked pages
        if (owner.index == list.size - 1)
        {
            activity.loadingDialog?.dismiss()

            activity.imageAdapter.setData(
                activity.savedPhoto!!.pages
            )
        }
    }
}
