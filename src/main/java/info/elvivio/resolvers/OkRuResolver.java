/*
 * setCallback must come before load, since both the failure path and the script's answer go to
 * callback. load turns on JavaScript, installs the OkRu bridge and a client, then opens getUrl.
 * The first finished page runs the script once, while a main-frame error before that ends in
 * onWebFallback instead. Fallbacks are posted to the main looper; onResolved is called straight
 * from the bridge.
 */
package info.elvivio.resolvers;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonPrimitive;

/**
 * Resolves an ok.ru video or live stream inside a web view: once the ok.ru page has loaded, the
 * script runs with the quality and hands the stream url, or nothing, back through the OkRu
 * JavaScript interface (OkRu.resolved(url)). The host is the system property okru.host.
 */
public class OkRuResolver {

    public interface OkRuCallback {
        void onWebFallback();

        void onResolved(String url);
    }

    private final String id;
    private final String userAgent;
    private final String quality;
    private OkRuCallback callback;

    public OkRuResolver(String type, String id, String userAgent, String quality) {
        this.id = id;
        this.userAgent = userAgent;
        this.quality = quality;
    }

    public void setCallback(OkRuCallback callback) {
        this.callback = callback;
    }

    /**
     * The ok.ru page of the id.
     */
    public String getUrl() {
        return System.getProperty("okru.host", "https://ok.ru") + "/" + id;
    }

    public void load(WebView webView, final String script) {
        webView.getSettings().setJavaScriptEnabled(true);
        // An empty userAgent leaves the web view's default agent in place.
        if (!userAgent.isEmpty())
            webView.getSettings().setUserAgentString(userAgent);
        webView.addJavascriptInterface(new ScriptInterface(), "OkRu");
        webView.setWebViewClient(new WebViewClient() {
            // Guards both paths, so the script runs at most once per load even when later pages or
            // redirects finish. It also stops an error that comes after the script from falling
            // back as well.
            private boolean scriptRun;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!scriptRun) {
                    scriptRun = true;
                    // JsonPrimitive prints the quality as a quoted, escaped JavaScript string. For
                    // quality hd the page runs (script)("hd").
                    view.evaluateJavascript("(" + script + ")(" + new JsonPrimitive(quality) + ")", null);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from sub-resources are ignored; only a failure of the page itself counts.
                if (request.isForMainFrame() && !scriptRun) {
                    scriptRun = true;
                    fallback();
                }
            }
        });
        webView.loadUrl(getUrl());
    }

    private void fallback() {
        // Methods of a JavaScript bridge run on a background thread of the web view, so the
        // fallback is posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onWebFallback();
            }
        });
    }

    private class ScriptInterface {
        @JavascriptInterface
        public void resolved(String url) {
            // A null or empty answer from the script means no stream was found, and this falls
            // back.
            if (url == null || url.isEmpty())
                fallback();
            else
                callback.onResolved(url);
        }
    }
}
