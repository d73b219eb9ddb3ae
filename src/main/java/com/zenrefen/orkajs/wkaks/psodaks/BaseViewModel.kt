package com.zenrefen.orkajs.wkaks.psodaks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import u3093u3093ubca0u5187u3093u3093u3090ubca0.u5187u5187u3090ubca0u3090.u5187u3093ubca0u3093u3090u3093u3093u3090ubca0_2

open class BaseViewModel : ViewModel(), u5187u3093ubca0u3093u3090u3093u3093u3090ubca0_2 {

    /**
     * The block runs in viewModelScope and is cancelled when the view model is cleared; the
     * returned Job allows earlier cancellation.
     */
    fun launchUI(bk: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        bk()
    }

}
