/*
 * The web view calls onShowCustomView with the player view when a page video enters full screen,
 * and onHideCustomView when it leaves. This client swaps visibility between the two layouts, keeps
 * the view and its callback for the way back, and tells the optional listener. onBackPressed lets
 * the activity end full screen on back before closing.
 */
package info.elvivio.utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Moves a page video that goes full screen from nonVideoLayout into videoLayout, and back.
 */
public class VideoChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private View videoView;
    /**
     * Kept so that leaving full screen can tell the web view its custom view is gone.
     */
    private CustomViewCallback videoViewCallback;
    private FullscreenListener fullscreenListener;

    public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Kept so onHideCustomView removes exactly the view that was added.
        videoView = view;
        videoViewCallback = callback;
        nonVideoLayout.setVisibility(View.GONE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown returns at once, so a second call, from back and then from the
        // page, does nothing.
        if (videoView == null)
            return;
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Tells the web view to take the video back, only after the view has left videoLayout.
        videoViewCallback.onCustomViewHidden();
        // Clearing videoView is what makes onBackPressed return false afterwards.
        videoView = null;
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The web view shows this view while a video is loading.
        return loadingView;
    }

    /**
     * Leaves full screen and gives true when a video is full screen, else gives false.
     */
    public boolean onBackPressed() {
        if (videoView == null)
            return false;
        onHideCustomView();
        return true;
    }
}
