/*
 * Switches between two fragments in one container with show and hide, so each keeps its state
 * while hidden. Each fragment is added on its first show.
 */
package com.scanner.app.ui

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.core.main.home.PhotoBrowseFragment
import com.scanner.app.ui.base.BaseActivity
import com.tj.scan.cuteclaw.R

/** The main screen: the home fragment and the documents fragment behind two bottom tabs. */
class MainActivity : BaseActivity() {

    private val tabs = mutableListOf<Fragment>()

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun bindListeners() {
        findViewById<TextView>(R.id.tv_main_home).setOnClickListener { showTab(0) }
        findViewById<TextView>(R.id.tv_main_files).setOnClickListener { showTab(1) }
    }

    override fun initData() {
        val fm = supportFragmentManager
        // After recreation the fragment manager still holds the tagged fragments, so they are
        // reused instead of creating duplicates.
        tabs.add(fm.findFragmentByTag("tab0") ?: PhotoBrowseFragment())
        tabs.add(fm.findFragmentByTag("tab1") ?: app.ui.main.files.folder.PhotoBrowseFragment())
        showTab(0)
    }

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Only the tapped tab is shown or added; every other added fragment is hidden.
        tabs.forEachIndexed { i, fragment ->
            if (i == index) {
                if (fragment.isAdded) transaction.show(fragment)
                else transaction.add(R.id.fl_main_content, fragment, "tab$i")
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        // commitNow makes isAdded true before the next tap reads it.
        transaction.commitNow()
        findViewById<TextView>(R.id.tv_main_home).isSelected = index == 0
        findViewById<TextView>(R.id.tv_main_files).isSelected = index == 1
    }
}
