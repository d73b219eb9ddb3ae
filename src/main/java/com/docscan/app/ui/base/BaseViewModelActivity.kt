package com.docscan.app.ui.base

import com.scanner.app.ui.base.BaseActivity

/**
 * A screen with one view model: createPresenter makes it on first use of getRepository, and after
 * the views are set up initEvent runs, then doRecognize registers the result observers.
 */
abstract class BaseViewModelActivity<VM : Any> : BaseActivity() {

    private val presenter: VM by lazy { createPresenter() }

    abstract fun createPresenter(): VM

    fun getRepository(): VM = presenter

    open fun initEvent() {}

    open fun doRecognize() {}

    override fun initData() {
        initEvent()
        doRecognize()
    }
}
