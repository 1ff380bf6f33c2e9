/*
 * Sets up a WebView and loads a page in one call.
 */
package com.nordabex.meituan.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebviewUtils {

    /**
     * Loads url with JavaScript and DOM storage on; links open inside the same WebView.
     */
    public static void loadWebview(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode fits the page's layout width to the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
