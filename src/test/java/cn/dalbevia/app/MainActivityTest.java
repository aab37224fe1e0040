/*
 * Drives MainActivity under Robolectric and checks it through the WebView's shadow: the last
 * loaded URL, status bar color, back navigation and the ltBar JavaScript interface. Before each
 * test a fresh activity is set up and its WebViewClient taken, so tests can call its callbacks
 * directly with Mockito mocks. Virtual time on the main looper fires or skips the load timeout,
 * and fallback shows up as the last loaded URL turning from PRIMARY to FALLBACK.
 */
package cn.dalbevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected as the launch URL; request() also reports it as every failing request's URL.
     */
    private static final String PRIMARY = "https://www.primary-site.example/?from=app1.3";
    private static final String FALLBACK = "https://www.fallback-site.example/?from=app1.3";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadow;
    private WebViewClient client;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.getBridge().getWebView();
        shadow = shadowOf(webView);
        client = shadow.getWebViewClient();
    }

    private static WebResourceRequest request(boolean mainFrame) {
        WebResourceRequest request = mock(WebResourceRequest.class);
        when(request.isForMainFrame()).thenReturn(mainFrame);
        when(request.getUrl()).thenReturn(Uri.parse(PRIMARY));
        return request;
    }

    private void loadError(boolean mainFrame) {
        WebResourceError error = mock(WebResourceError.class);
        when(error.getDescription()).thenReturn("failed");
        // Tests assert right after this call, so any fallback load is expected to happen without
        // idling the looper.
        client.onReceivedError(webView, request(mainFrame), error);
    }

    /**
     * Advances the paused main looper by virtual time, running tasks posted with delays up to that
     * span.
     */
    private void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int statusBar() {
        return activity.getWindow().getStatusBarColor();
    }

    @Test
    public void launchLoadsPrimaryWithJavaScriptAndDarkStatusBar() {
        assertEquals(PRIMARY, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(Color.parseColor("#141b24"), statusBar());
    }

    @Test
    public void mainFrameLoadErrorFallsBackOnceAndSubResourceErrorIsIgnored() {
        loadError(false);
        assertEquals(PRIMARY, shadow.getLastLoadedUrl());
        loadError(true);
        assertEquals(FALLBACK, shadow.getLastLoadedUrl());
        // After a fallback, loading primary by hand and failing again stays on primary: only one
        // fallback per activity is expected.
        webView.loadUrl(PRIMARY);
        loadError(true);
        assertEquals(PRIMARY, shadow.getLastLoadedUrl());
    }

    @Test
    public void mainFrameHttpErrorFallsBack() {
        client.onReceivedHttpError(webView, request(false), mock(WebResourceResponse.class));
        assertEquals(PRIMARY, shadow.getLastLoadedUrl());
        client.onReceivedHttpError(webView, request(true), mock(WebResourceResponse.class));
        assertEquals(FALLBACK, shadow.getLastLoadedUrl());
    }

    @Test
    public void pageThatDoesNotFinishInEightSecondsFallsBack() {
        // The deadline is 8 seconds: nothing happens at 7, and fallback has happened once 9 have
        // passed.
        client.onPageStarted(webView, PRIMARY, null);
        idle(7);
        assertEquals(PRIMARY, shadow.getLastLoadedUrl());
        idle(2);
        assertEquals(FALLBACK, shadow.getLastLoadedUrl());
    }

    @Test
    public void pageFinishedInTimeCancelsTheTimer() {
        client.onPageStarted(webView, PRIMARY, null);
        idle(4);
        // Finishing at 4 seconds, then idling 10 more, passes the 8-second mark with no fallback,
        // so finishing cancels the timer.
        client.onPageFinished(webView, PRIMARY);
        idle(10);
        assertEquals(PRIMARY, shadow.getLastLoadedUrl());
    }

    @Test
    public void pageSetsStatusBarTheme() throws Exception {
        // The interface's class isn't named here, so setTheme is looked up by name through
        // reflection, as page JavaScript calls it.
        Object ltBar = shadow.getJavascriptInterface("ltBar");
        Method setTheme = ltBar.getClass().getMethod("setTheme", String.class);
        setTheme.invoke(ltBar, "light");
        assertEquals(Color.parseColor("#d81f1a"), statusBar());
        setTheme.invoke(ltBar, "blue");
        assertEquals(Color.parseColor("#3d7bd8"), statusBar());
        // Null and an unknown name both reset to the dark color, even right after blue.
        setTheme.invoke(ltBar, (Object) null);
        assertEquals(Color.parseColor("#141b24"), statusBar());
        setTheme.invoke(ltBar, "blue");
        setTheme.invoke(ltBar, "other");
        assertEquals(Color.parseColor("#141b24"), statusBar());
    }

    @Test
    public void backGoesBackInHistoryElseFinishes() {
        // With history, back calls goBack once and keeps the activity; without it, back finishes.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyWhileTimerPendingLoadsNoFallback() {
        client.onPageStarted(webView, PRIMARY, null);
        // Destroying with the timer armed and then idling 10 seconds must not load the fallback.
        controller.pause().stop().destroy();
        idle(10);
        assertEquals(PRIMARY, shadow.getLastLoadedUrl());
    }
}
