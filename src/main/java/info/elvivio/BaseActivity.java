/*
 * Screens extend this activity to get setupScreen, which sets the action bar title and does
 * nothing when the activity has no action bar.
 */
package info.elvivio;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

    /**
     * Titles the action bar of the screen named screen.
     */
    protected void setupScreen(String screen, String title) {
        if (getActionBar() != null)
            getActionBar().setTitle(title);
    }
}
