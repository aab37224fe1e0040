/* Stand-in for Capacitor's Android library (not served here): only what MainActivity calls. */
package com.getcapacitor;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(Bridge bridge) {
    }
}
