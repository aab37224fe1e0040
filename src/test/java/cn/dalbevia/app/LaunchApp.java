/*
 * Launches MainActivity under Robolectric, then prints the WebView's last loaded URL and the
 * status bar color as six hex digits.
 */
package cn.dalbevia.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start here: Robolectric launches MainActivity as Android does. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.getBridge().getWebView();
        System.out.println(shadowOf(webView).getLastLoadedUrl());
        // Masking with 0xffffff drops the alpha byte, so opaque 0xff141b24 prints as #141b24.
        System.out.printf("#%06x%n", activity.getWindow().getStatusBarColor() & 0xffffff);
    }
}
