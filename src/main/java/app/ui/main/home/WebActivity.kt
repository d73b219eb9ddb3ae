package app.ui.main.home

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.scanner.app.ui.base.BaseActivity
import com.tj.scan.cuteclaw.R

/** A web page screen: the "url" extra in a WebView, the "title" extra as its title. */
class WebActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        title = intent.getStringExtra(EXTRA_TITLE)
        findViewById<TextView>(R.id.tv_web_title).text = title
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = WebViewClient()
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
