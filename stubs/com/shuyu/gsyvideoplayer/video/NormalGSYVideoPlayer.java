/*
 * Adds nothing to its parent in this stub, unlike the library's player, which has its own
 * controls.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for GSYVideoPlayer's standard player view (see GSYBaseVideoPlayer).
 */
public class NormalGSYVideoPlayer extends GSYBaseVideoPlayer {
    public NormalGSYVideoPlayer(Context context) {
        super(context, null);
    }

    public NormalGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
