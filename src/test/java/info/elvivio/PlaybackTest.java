/*
 * Robolectric tests of in-app playback of one hls channel with three sources on the local server,
 * /a, /b and /c. The second source carries two headers. The server answers 404 by default, so each
 * test registers which source works, then reads the recorded paths and headers and the url the GSY
 * media manager is playing.
 */
package info.elvivio;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** In-app playback, failover, full screen and back, pause. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Fixtures server;

    @Before
    public void database() throws Exception {
        server = new Fixtures();
        // The \\n in Java is \n in the JSON, which decodes to line breaks between the three
        // sources. The three header lists match them by position.
        Fixtures.db("{'Channel': [{'id': 3, 'name': 'Sport', 'type': 'hls', 'url': '" + server.url("/a") + "\\n"
                + server.url("/b") + "\\n" + server.url("/c") + "', 'headers': [[], [{'key': 'X-Key', 'value': 'k'},"
                + " {'key': 'X-Blank', 'value': ' '}], []]}]}");
    }

    @Test
    public void playAfterTheAdMovesToTheNextSourceWithItsHeaders() throws Exception {
        server.answer("/b", 200, "");
        ActivityController<ChannelActivity> controller = Start.open(3);
        Start.click(controller, "play");
        // /a fails with 404, so playback moves to /b. The second request carries that source's
        // headers: X-Key is sent, and X-Blank, whose value is only a space, is left out.
        assertEquals(Arrays.asList("/a", "/b"), server.paths);
        assertEquals("k", server.headers.get(1).getFirst("X-Key"));
        assertFalse(server.headers.get(1).containsKey("X-Blank"));
        assertEquals(server.url("/b"), GSYVideoManager.instance().getMediaPlayer().getPlaying());
        // Pausing the screen is expected to stop the player.
        controller.pause();
        assertNull(GSYVideoManager.instance().getMediaPlayer().getPlaying());
    }

    @Test
    public void failoverStopsWhenEverySourceFailedOnceAndTheFirstTwice() throws Exception {
        Start.click(Start.open(3), "play");
        // With no source answering, the requests go /a, /b, /c and /a once more, then stop.
        assertEquals(Arrays.asList("/a", "/b", "/c", "/a"), server.paths);
    }

    @Test
    public void backLeavesFullScreenThenReleasesAndCloses() throws Exception {
        server.answer("/a", 200, "");
        ActivityController<ChannelActivity> controller = Start.open(3);
        Start.click(controller, "play");
        NormalGSYVideoPlayer player = controller.get().findViewById(R.id.video_view);
        Start.click(controller, "fullscreen");
        assertTrue(player.isIfCurrentIsFullscreen());
        // The first back only leaves full screen; the second closes the screen and releases the
        // player.
        Start.click(controller, "back");
        assertFalse(player.isIfCurrentIsFullscreen());
        assertFalse(controller.get().isFinishing());
        Start.click(controller, "back");
        assertTrue(controller.get().isFinishing());
        assertNull(GSYVideoManager.instance().getMediaPlayer().getPlaying());
    }
}
