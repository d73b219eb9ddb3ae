/*
 * Runnable that fills the activity's image adapter with the edited photo's pages.
 */
package com.bramerel.preview

class PhotoFileDisplay(private val owner: PhotoFileCallback) : Runnable
{
    override fun run()
    {
        val activity = owner.task.activity

        activity.imageAdapter.setData(activity.editedPhoto!!.pages)
    }
}
