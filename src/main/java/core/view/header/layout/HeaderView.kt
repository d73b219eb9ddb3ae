/*
 * Inflates a header layout into this LinearLayout and wires its back and more buttons; callers set
 * the title from outside.
 */
package core.view.header.layout

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tj.scan.cuteclaw.R

/** A screen header: back (finishes the activity), title, and a "more" button handed to [ClickCallback]. */
class HeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var callback: ClickCallback? = null

    init {
        View.inflate(context, R.layout.view_header, this)
        // Only an Activity context is finished; with any other context, back does nothing.
        findViewById<View>(R.id.tv_header_back).setOnClickListener { (context as? Activity)?.finish() }
        // Clicks before setClickCallback are ignored, and a later call replaces the callback.
        findViewById<View>(R.id.tv_header_more).setOnClickListener { callback?.onClick() }
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.tv_header_title).text = title
    }

    fun setClickCallback(callback: ClickCallback) {
        this.callback = callback
    }

    interface ClickCallback {
        fun onClick()
    }
}
