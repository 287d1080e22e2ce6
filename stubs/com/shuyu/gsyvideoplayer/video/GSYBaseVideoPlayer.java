package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's player view (see GSYVideoManager). It decodes no video: playing
 * requests the url over HTTP with the headers, off the main thread, and tells the callback on the
 * main thread whether the server answered 2xx (prepared) or not (play error).
 */
public class GSYBaseVideoPlayer extends FrameLayout {
    private final Button fullscreenButton;
    private final Button backButton;
    private String url;
    private Map<String, String> headers;
    private StandardVideoAllCallBack callBack;
    private GSYBaseVideoPlayer fullscreenPlayer;

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(context);
        backButton = new Button(context);
        backButton.setText("Back");
        backButton.setVisibility(GONE);
        fullscreenButton = new Button(context);
        fullscreenButton.setText("Full screen");
        bar.addView(backButton);
        bar.addView(fullscreenButton);
        addView(bar);
    }

    /**
     * cacheWithPlay and cachePath are ignored, and the result is always true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
        return true;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    public void setAllowChangePosition(boolean allowChangePosition) {
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Unlike the library, which prepares and plays the video, this makes one HTTP request with the
     * headers; a connection failure counts as code -1 and so as a play error. The url, headers and
     * callback are captured first, so a later setUp doesn't change a play already started.
     */
    public void startPlayLogic() {
        final String playUrl = url;
        final Map<String, String> playHeaders = headers;
        final StandardVideoAllCallBack playCallBack = callBack;
        final Handler main = new Handler(Looper.getMainLooper());
        System.out.println("player: play " + playUrl + " " + playHeaders);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(playUrl).openConnection();
                    for (Map.Entry<String, String> header : playHeaders.entrySet())
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    code = connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    code = -1;
                }
                final boolean prepared = code >= 200 && code < 300;
                final int result = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("player: " + (prepared ? "prepared " : "error " + result + " ") + playUrl);
                        if (prepared)
                            GSYVideoManager.instance().getMediaPlayer().start(playUrl);
                        if (playCallBack == null)
                            return;
                        if (prepared)
                            playCallBack.onPrepared(playUrl);
                        else
                            playCallBack.onPlayError(playUrl);
                    }
                });
            }
        }).start();
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public View getBackButton() {
        return backButton;
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullscreenPlayer != null;
    }

    /**
     * The full-screen player is a new, empty one added over android.R.id.content, with no url or
     * playback of its own, while the library's full-screen player carries on the same video.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = (Activity) context;
        fullscreenPlayer = new NormalGSYVideoPlayer(context);
        fullscreenPlayer.backButton.setVisibility(VISIBLE);
        fullscreenPlayer.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackFullscreen();
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(fullscreenPlayer,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (actionBar && activity.getActionBar() != null)
            activity.getActionBar().hide();
        if (statusBar)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return fullscreenPlayer;
    }

    public void onBackFullscreen() {
        if (fullscreenPlayer == null)
            return;
        Activity activity = (Activity) getContext();
        ((ViewGroup) fullscreenPlayer.getParent()).removeView(fullscreenPlayer);
        fullscreenPlayer = null;
        if (activity.getActionBar() != null)
            activity.getActionBar().show();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
