/*
 * A view model on the shared base that takes an install repository but keeps no reference to it
 * and exposes no state.
 */
package com.zenrefen.orkajs.wkaks

import androidx.lifecycle.MutableLiveData
import com.zenrefen.orkajs.wkaks.psodaks.BaseViewModel
import app.repository.install.source.InstallAppRepository

class InstallAppViewModel(installAppRepository: InstallAppRepository) : BaseViewModel() {

    init {
        // created but never kept
        MutableLiveData<Any>()
    }

}
