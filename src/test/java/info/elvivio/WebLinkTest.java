/*
 * One scenario runs in order against a single ChannelActivity, and each Start.click settles before
 * the assertions, so every check depends on the state the previous step left.
 */
package info.elvivio;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web link channels: the page, its links, page video full screen and back, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

    @Test
    public void showsThePageLinksGoBackToItVideoGoesFullScreenPauseBlanksItAndBackLeavesIt() throws Exception {
        // The url field holds two urls split by a newline, with one header list each; the screen
        // is expected to load the first.
        Fixtures.db("{'Channel': [{'id': 5, 'name': 'Live', 'type': 'LINK', 'url': 'https://live.example/\\nhttps://backup.example/', 'headers': [[], []]}]}");
        ActivityController<ChannelActivity> controller = Start.open(5);
        ChannelActivity activity = controller.get();
        WebView web = activity.findViewById(R.id.web_view);
        assertTrue(web.isShown());
        // Loading another url first lets the link check see the page return to the channel's first
        // url.
        web.loadUrl("https://elsewhere.example/");
        Start.click(controller, "link");
        assertEquals("https://live.example/", shadowOf(web).getLastLoadedUrl());

        Start.click(controller, "video");
        assertEquals(View.GONE, activity.findViewById(R.id.non_video_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_layout).getVisibility());
        // Both window flags are masked together so that other flags don't affect these checks.
        int both = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(both, activity.getWindow().getAttributes().flags & both);
        assertFalse(activity.getActionBar().isShowing());

        // Back while the page video is full screen leaves full screen without closing the screen.
        Start.click(controller, "back");
        assertFalse(activity.isFinishing());
        assertTrue(web.isShown());
        assertEquals(0, activity.getWindow().getAttributes().flags & both);
        assertTrue(activity.getActionBar().isShowing());
        Start.click(controller, "pause");
        // Pause blanks the page, and resume loads the first url again.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        Start.click(controller, "resume");
        assertEquals("https://live.example/", shadowOf(web).getLastLoadedUrl());
        Start.click(controller, "back");
        assertTrue(activity.isFinishing());
    }
}
