package app.ui.main.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import common.core.util.tools.SpHelper

/** Holder of the web page launcher the consent dialog and the settings screen use. */
object HomeFragment {

    object WebLauncher {
        /** Opens [WebActivity] on the URL stored under [key], titled [title]. */
        fun openWebPage(context: Context, key: String, title: String, type: Int) {
            val intent = Intent(context, WebActivity::class.java)
                .putExtra(WebActivity.EXTRA_URL, SpHelper.getString(key))
                .putExtra(WebActivity.EXTRA_TITLE, title)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
