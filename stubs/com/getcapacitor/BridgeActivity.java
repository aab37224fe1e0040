/* Stand-in for Capacitor's Android library (not served here): only what MainActivity calls. */
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BridgeActivity extends Activity {

    protected CapConfig config;
    protected Bridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        bridge = new Bridge(webView, config);
    }

    public Bridge getBridge() {
        return bridge;
    }
}
