/*
 * Base view model whose launchUI runs a suspend block in viewModelScope and returns the Job, which
 * is cancelled when the model is cleared.
 */
package com.zenrefen.orkajs.wkaks.psodaks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.lifecycle.LifecycleObserver

open class BaseViewModel : ViewModel(), LifecycleObserver {

    fun launchUI(bk: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        bk()
    }

}
