/*
 * Robolectric tests of the channel screen's dialogs. Each test starts from a JSON database of five
 * channels written in the Before method and a local server that answers only /hd. The tests click
 * named controls, count the rows in the DialogPlus list, and read the server's recorded paths or
 * the next started intent to see what was played or opened.
 */
package info.elvivio;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Quality variants and external players. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private static final String PRO = "com.mxtech.videoplayer.pro";
    private static final String FREE = "com.mxtech.videoplayer.ad";
    private Fixtures server;

    @Before
    public void database() throws Exception {
        server = new Fixtures().answer("/hd", 200, "");
        // Channel 10 has variants 11 and 12, and only 11 points at the server, so its request
        // shows up in paths. Channel 20 has subtitles and a Referer header, and 30 allows external
        // players. Each url line has a matching header list.
        Fixtures.db("{'Channel': [{'id': 10, 'name': 'Main', 'type': 'hls', 'url': '/m', 'headers': [[]]},"
                + " {'id': 11, 'parentId': 10, 'name': 'HD', 'type': 'hls', 'url': '" + server.url("/hd") + "', 'headers': [[]]},"
                + " {'id': 12, 'parentId': 10, 'name': 'SD', 'type': 'hls', 'url': '/sd', 'headers': [[]]},"
                + " {'id': 20, 'name': 'Film', 'type': 'hls', 'srt': 'subs/film.srt', 'url': 'http://films.example/f',"
                + " 'headers': [[{'key': 'Referer', 'value': 'r'}]]},"
                + " {'id': 30, 'name': 'Open', 'type': 'hls', 'externalPlayers': true, 'url': '" + server.url("/hd") + "', 'headers': [[]]}]}");
    }

    @Test
    public void pickingAVariantLoadsItAndPickingItAgainDoesNot() throws Exception {
        ActivityController<ChannelActivity> controller = Start.open(10);
        Start.click(controller, "quality");
        // Two variants are listed. Picking the first, HD, and pressing play must request /hd
        // exactly once.
        assertEquals(2, rows(controller));
        Start.click(controller, "item:0");
        Start.click(controller, "play");
        assertEquals(Collections.singletonList("/hd"), server.paths);
        // Picking the variant already loaded is expected to leave play hidden rather than load it
        // again.
        Start.click(controller, "quality");
        Start.click(controller, "item:0");
        assertEquals(View.GONE, controller.get().findViewById(R.id.play).getVisibility());
    }

    @Test
    public void subtitlesPlayInThePickedMxPlayerWithTheirExtras() throws Exception {
        // Both player packages are passed, so two rows appear. Item 0 is expected to start that
        // player's ActivityScreen with the url, the mp4 type, the title, the subtitle path
        // resolved against the app's media host, and the subtitle name.
        ActivityController<ChannelActivity> controller = Start.open(20, PRO, FREE);
        Start.click(controller, "play");
        assertEquals(2, rows(controller));
        Start.click(controller, "item:0");
        Intent player = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.ActivityScreen", player.getComponent().getClassName());
        assertEquals("http://films.example/f", player.getDataString());
        assertEquals("video/mp4", player.getType());
        assertEquals("Film", player.getStringExtra("title"));
        assertEquals(Uri.parse("https://app.media-host.example/subs/film.srt"), player.getParcelableArrayExtra("subs")[0]);
        assertArrayEquals(new String[]{"Film"}, player.getStringArrayExtra("subs.name"));
        // The source's header list is flattened into key, value pairs, so [Referer: r] becomes
        // {"Referer", "r"}.
        assertArrayEquals(new String[]{"Referer", "r"}, player.getStringArrayExtra("headers"));
    }

    @Test
    public void subtitlesWithNoMxPlayerOfferTheStoreAndWithOneStartItAtOnce() throws Exception {
        // With no player installed, pressing ok is expected to open the free player's store page
        // and close the message. With only the free player installed, play starts it directly,
        // with no list.
        ActivityController<ChannelActivity> none = Start.open(20);
        Start.click(none, "play");
        Start.click(none, "ok");
        assertEquals("https://play.google.com/store/apps/details?id=" + FREE,
                shadowOf(none.get()).getNextStartedActivity().getDataString());
        assertNull(none.get().findViewById(R.id.message));
        ActivityController<ChannelActivity> one = Start.open(20, FREE);
        Start.click(one, "play");
        assertEquals("com.mxtech.videoplayer.ad.ActivityScreen",
                shadowOf(one.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void externalChoiceListsThisAppFirstAndPlaysInIt() throws Exception {
        // One installed player gives three rows for channel 30, and item 0 must play /hd in the
        // app itself.
        ActivityController<ChannelActivity> controller = Start.open(30, PRO);
        Start.click(controller, "play");
        assertEquals(3, rows(controller));
        Start.click(controller, "item:0");
        assertEquals(Arrays.asList("/hd"), server.paths);
    }

    private static int rows(ActivityController<ChannelActivity> controller) {
        // Subtracts the header views so only the dialog's item rows are counted.
        ListView list = controller.get().findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        return list.getCount() - list.getHeaderViewsCount();
    }
}
