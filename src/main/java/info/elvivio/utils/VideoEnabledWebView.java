/*
 * Built by layout inflation with attributes. It turns JavaScript on at once, so every page loaded
 * in it can run scripts.
 */
package info.elvivio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view with JavaScript on, so that page video plays; VideoChromeClient shows it full screen.
 */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
