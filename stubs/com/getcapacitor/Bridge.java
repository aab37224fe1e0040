/* Stand-in for Capacitor's Android library (not served here): only what MainActivity calls. */
package com.getcapacitor;

import android.webkit.WebView;

public class Bridge {

    private final WebView webView;

    public Bridge(WebView webView, CapConfig config) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BridgeWebViewClient(this));
        webView.loadUrl(config.getServerUrl());
    }

    public WebView getWebView() {
        return webView;
    }
}
