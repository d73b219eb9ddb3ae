/*
 * Every screen gives its layout id and overrides any of the three hooks, which onCreate runs once,
 * in a fixed order, after the layout is set.
 */
package com.scanner.app.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.cookie.ThemeConfig

/** One base activity for every screen: theme, layout, then initView, bindListeners, initData. */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun bindListeners() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the window is created with it.
        setTheme(ThemeConfig.getTheme())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        bindListeners()
        initData()
    }
}
