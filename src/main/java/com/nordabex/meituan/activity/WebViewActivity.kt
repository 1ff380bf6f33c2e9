/*
 * Shows a web page whose address and first title come from the launching intent's "url" and
 * "title" extras, under a top bar with a back button. init adds a scheme when one is missing, then
 * installs a chrome client and a view client that both drive the progress bar and the bar title,
 * and then starts the load. The bar is set to 30 when a page starts, only moves forward on
 * progress reports, and is set to 100 and hidden when the page finishes.
 */
package com.nordabex.meituan.activity

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.view.QDWebView

class WebViewActivity : BaseActivity() {

    private lateinit var context: Context

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.pb)
    lateinit var pb: QMUIProgressBar

    @BindView(R.id.webView)
    lateinit var webView: QDWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_webview)
        // Binding must come after setContentView and before initTopBar and init, because both read
        // the lateinit views it fills.
        ButterKnife.bind(this)
        initTopBar()

        init()
    }

    private fun initTopBar() {
        val title = intent.getStringExtra("title")
        // A missing extra gives an empty title, which the page's own title replaces once it
        // arrives.
        mTopBar.setTitle(title ?: "")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        var link = intent.getStringExtra("url")
        val uri = Uri.parse(link)
        // Fall back to http when the link has no scheme
        if (StringUtils.isEmpty(uri.scheme)) {
            link = "http://$link"
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress only rises here, so a report of 10 after the 30 set at page start is
                // ignored, while 70 is applied.
                if (newProgress > pb.progress) {
                    pb.progress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Uses the view's current title rather than the title argument.
                mTopBar.setTitle(view.title)
            }
        }

        webView.setWebViewClient(object : QMUIWebViewClient(true,false) {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The new address is loaded in this same view before the parent's result is
                // returned.
                view?.loadUrl(url)
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                pb.progress = 30
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pb.progress = 100
                pb.visibility = View.GONE
                mTopBar.setTitle(view?.title)
            }
        })

        webView.loadUrl(link)
    }
}
