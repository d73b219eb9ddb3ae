package com.core.base.app

import android.app.Application
import android.content.Context
import app.cookie.NotificationHelper
import app.dsl.config.di.PanelConfigBlock
import com.tencent.mmkv.MMKV
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** The application. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        NotificationHelper.init(this)
        MMKV.initialize(this)
        stopKoin()
        startKoin { modules(PanelConfigBlock.definitions) }
    }

    fun getContext(): Context = this

    /**
     * Called once the user agreed to the terms: the point where services that need consent start.
     * None of them (analytics, ads) is part of this build, so nothing more starts here.
     */
    fun showHome() {
    }

    companion object {
        lateinit var instance: App

        fun getContext(): Context = instance
    }
}
