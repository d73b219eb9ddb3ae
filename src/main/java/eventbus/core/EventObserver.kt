package eventbus.core

import androidx.lifecycle.Observer

/** A LiveData observer that hands each value to [onEvent]. */
interface EventObserver<T> : Observer<T> {
    fun onEvent(t: T)

    override fun onChanged(value: T) = onEvent(value)
}
