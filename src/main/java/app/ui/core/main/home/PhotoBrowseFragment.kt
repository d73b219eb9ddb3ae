/*
 * Sets up a home screen fragment whose tappable views each open another screen. initView binds
 * every view through ConfigRegistry to an action. Most tiles pass an integer code either to
 * openPreview, which starts PhotoPickerActivity with the code under "contentType", or to
 * openFunctional, which passes it through launchFunctional and startFunctional to
 * FunctionalDisplayActivity under "from_statu". The settings icon starts its screen directly, and
 * the conversion tile starts its screen inside a showFor block. The fragment keeps no state
 * between calls.
 */
package app.ui.core.main.home

import android.content.Intent
import app.common.core.main.getPermissions
import app.common.core.main.show
import app.common.core.main.showFor
import app.ui.core.main.base.BaseFragment
import app.util.core.main.ConfigRegistry
import app.util.core.main.ConfigRegistry.OnClick
import common.core.util.tools.SpHelper
import app.util.core.main.TitleBarHelper
import com.scanner.app.ui.convert.ConvertActivity
import com.meltenix.azkxk.dkkdz.osjajs.display.FunctionalDisplayActivity
import com.bramerel.preview.ui.camera.PhotoPickerActivity
import com.scanner.app.ui.setting.SettingActivity
import com.tj.scan.cuteclaw.R
import kotlinx.android.synthetic.main.photo_browse_fragment.*

class PhotoBrowseFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.photo_browse_fragment

    override fun initView() {
        TitleBarHelper.setupTitleBar(requireActivity(), rl_home_title)
        // "isFirstHome" is written as true on every initView, so the stored value only shows that
        // this screen has been set up at least once.
        SpHelper.put("isFirstHome", true)
        tv_app_name.text = getString(com.umeng.umzid.R.string.app_name)
        // Each tap goes through ConfigRegistry.bindClick with an OnClick whose run holds the
        // action; apart from settings and conversion, the tiles differ only in the integer they
        // pass.
        ConfigRegistry.instance.bindClick(
            iv_setting,
            object : OnClick {
                override fun run() {
                    startActivity(
                        Intent(requireActivity(), SettingActivity::class.java)
                    )
                }
            })
        ConfigRegistry.instance.bindClick(
            ll_home_ptsz,
            object : OnClick {
                override fun run() {
                    openPreview(3)
                }
            })
        ConfigRegistry.instance.bindClick(
            iv_dbsb,
            object : OnClick {
                override fun run() {
                    openPreview(8)
                }
            })
        ConfigRegistry.instance.bindClick(
            tv_sjfx,
            object : OnClick {
                override fun run() {
                    openPreview(4)
                }
            })
        ConfigRegistry.instance.bindClick(
            tv_tjsy,
            object : OnClick {
                override fun run() {
                    openPreview(9)
                }
            })
        ConfigRegistry.instance.bindClick(
            tv_gszh,
            object : OnClick {
                override fun run() {
                    val activity = requireActivity()
                    // The ConvertActivity launch is the trailing block given to showFor along with
                    // getPermissions() and 5; it calls requireActivity() again when it runs, which
                    // throws if the fragment is no longer attached.
                    activity.showFor(getPermissions(), 5) {
                        startActivity(
                            Intent(requireActivity(), ConvertActivity::class.java)
                        )
                    }
                }
            })
        ConfigRegistry.instance.bindClick(
            cl_txlshf,
            object : OnClick {
                override fun run() {
                    openFunctional(11)
                }
            })
        ConfigRegistry.instance.bindClick(
            cl_tpcfbl,
            object : OnClick {
                override fun run() {
                    openFunctional(23)
                }
            })
    }

    // Used by the two functional tiles with codes 11 and 23; it always passes false and the
    // default extra, so only from reaches the intent.
    fun openFunctional(from: Int) {
        launchFunctional(from, false)
    }

    // flag and extra are accepted but not used
    fun launchFunctional(from: Int, flag: Boolean, extra: Int = 0) {
        startFunctional(from)
    }

    fun startFunctional(from: Int) {
        startActivity(
            Intent(requireActivity(), FunctionalDisplayActivity::class.java)
                .putExtra("from_statu", from)
        )
    }

    // Receives the codes 3, 8, 4 and 9; the intent is built and started only inside the block
    // handed to show, so whether and when the picker opens depends on show.
    private fun openPreview(contentType: Int) {
        val activity = requireActivity()
        show(activity) {
            val intent = Intent(requireContext(), PhotoPickerActivity::class.java)
            intent.putExtra("contentType", contentType)
            startActivity(intent)
        }
    }

    // Left empty; all setup happens in initView.
    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }
}
