/*
 * One lazily created shared instance. getInstance is synchronized, so concurrent first calls make
 * just one. pause and resume set the inFront flag.
 */
package info.elvivio.utils;

import android.content.Context;

/**
 * Keeps whether the app is in front.
 */
public class ActivityHelper {
    private static ActivityHelper instance;
    private boolean inFront;

    public static synchronized ActivityHelper getInstance(Context context) {
        if (instance == null)
            instance = new ActivityHelper();
        return instance;
    }

    public void pause() {
        inFront = false;
    }

    public void resume() {
        inFront = true;
    }
}
