/*
 * Hosts a Capacitor web app that starts on a primary site and switches once to a fallback site if
 * the main page fails to load. onCreate sets the server URL before calling super.onCreate. It then
 * replaces the bridge's WebView client, so load errors, HTTP errors and an eight-second load timer
 * all lead to maybeFallback. The fallbackUsed flag and the single pending timeoutTask are shared
 * by these paths. A JavaScript object named ltBar lets the page change the status bar colour.
 */
package cn.dalbevia.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebViewClient;
import com.getcapacitor.CapConfig;

public class MainActivity extends BridgeActivity {

    private static final long LOAD_TIMEOUT_MS = 8_000L;
    private static final String PRIMARY_HOST = "primary-site.example";
    private static final String PRIMARY_BASE = "https://www.primary-site.example/";
    private static final String FALLBACK_URL = buildUrl("https://www.fallback-site.example/");
    private static final String FROM_TAG = "app1.3";

    private WebView webView;
    /**
     * Once this is true, maybeFallback does nothing, so the switch happens at most once per
     * activity instance.
     */
    private boolean fallbackUsed = false;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private Runnable timeoutTask;

    private static String buildUrl(String base) {
        return base + "?from=" + FROM_TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 通过 CapConfig.Builder 配置服务器 URL
        CapConfig.Builder configBuilder = new CapConfig.Builder(getApplicationContext());
        configBuilder.setServerUrl(buildUrl(PRIMARY_BASE));
        config = configBuilder.create();

        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#141b24"));

        Bridge bridge = this.getBridge();
        // If there is no bridge, neither ltBar nor the fallback client is installed.
        if (bridge != null) {
            webView = bridge.getWebView();
            // WebView 背景设为白色
            webView.setBackgroundColor(Color.WHITE);

            // 暴露 JS 接口：H5 通知主题色，原生据此同步 statusBar 颜色
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void setTheme(String theme) {
                    // JavaScript interface calls arrive off the UI thread, so the window change is
                    // posted to it.
                    runOnUiThread(() -> {
                        int color;
                        // A null or unknown theme falls to the default, the same dark colour set
                        // at startup.
                        switch (theme == null ? "" : theme) {
                            case "light":  color = Color.parseColor("#d81f1a"); break;
                            case "blue":   color = Color.parseColor("#3d7bd8"); break;
                            default:       color = Color.parseColor("#141b24");
                        }
                        window.setStatusBarColor(color);
                    });
                }
            }, "ltBar");

            // 用 Bridge 的 WebViewClient 替换，在保留 Bridge 处理的基础上，
            // 增加「主域名失败 → 自动切换备用域名」的逻辑。
            webView.setWebViewClient(new BridgeWebViewClient(bridge) {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only main-frame failures switch sites; a failed image or script is ignored.
                    if (request.isForMainFrame()) {
                        maybeFallback(view);
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    if (request.isForMainFrame()) {
                        maybeFallback(view);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each page start restarts the timer, and onPageFinished cancels it.
                    scheduleTimeout(view);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    cancelTimeout();
                }
            });
        }
    }

    // 拦截返回键：WebView 内有历史则回退页面，否则执行默认行为
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    // 触发主域名回退：仅在当前仍停留在主域名时切到备用域名
    private void maybeFallback(WebView view) {
        if (fallbackUsed) return;
        // If the WebView has already left the primary host, for example because it is on the
        // fallback, nothing happens.
        String current = view.getUrl();
        if (current != null && isPrimaryHost(current)) {
            fallbackUsed = true;
            // The primary page's pending timer is dropped before the new load starts.
            cancelTimeout();
            view.loadUrl(FALLBACK_URL);
        }
    }

    private boolean isPrimaryHost(String url) {
        // This is a substring match, so any URL containing the host text anywhere counts as
        // primary.
        return url != null && url.contains(PRIMARY_HOST);
    }

    // 启动超时兜底：8 秒内未触发 onPageFinished，则尝试切到备用
    private void scheduleTimeout(WebView view) {
        // Cancelling first keeps at most one timer pending when pages start in quick succession.
        cancelTimeout();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (!fallbackUsed) {
                    maybeFallback(view);
                }
            }
        };
        timeoutHandler.postDelayed(timeoutTask, LOAD_TIMEOUT_MS);
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending task keeps it from firing against the WebView after the activity is
        // destroyed.
        cancelTimeout();
        super.onDestroy();
    }
}
