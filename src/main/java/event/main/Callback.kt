package event.main

import androidx.lifecycle.Observer

/** A LiveData observer of the view model's key events, handed on to [onResult]. */
interface Callback<T> : Observer<T> {
    fun onResult(isScanOk: T?)

    override fun onChanged(value: T) = onResult(value)
}
