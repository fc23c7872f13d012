package com.mm999.videowallpaper

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the page at the address given in the "url" extra, keeping its links inside this screen.
 */
class WebViewActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun initData() {
        setActivityTitle(getString(R.string.privacy_policy))
        findViewById<WebView>(R.id.webView).apply {
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra("url") ?: "")
        }
    }
}
