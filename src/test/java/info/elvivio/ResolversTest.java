/*
 * Checks, for each resolver type, which requests a channel screen makes and what it shows, against
 * one local Fixtures server. Before each test, hosts() points every resolver host property at that
 * server, registers its canned answers and writes the channel database. Each test then opens
 * channels by id through Start. The server records paths and headers in request order across the
 * whole test, so the index-based assertions depend on how many requests came before.
 */
package info.elvivio;

import android.view.View;
import android.webkit.WebView;

import info.elvivio.resolvers.GdriveResolver;
import info.elvivio.resolvers.YoutubeResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** YouTube, Google Drive, ok.ru and SwiftStreamz channels. */
@RunWith(RobolectricTestRunner.class)
public class ResolversTest {
    private Fixtures server;

    @Before
    public void hosts() throws Exception {
        // /hd and /md answer 200 with an empty body, which the player stub counts as prepared, so
        // playing them shows up only as a recorded path.
        server = new Fixtures().answer("/hd", 200, "").answer("/md", 200, "");
        for (String host : new String[]{"youtube.host", "gdrive.host", "okru.host", "swiftstreamz.host"})
            System.setProperty(host, server.url(""));
        // Each entry is quality=...&url=... with its url encoded, and entries are joined by
        // commas; the next answer encodes the whole map again as one value, so hd720 leads to /hd
        // and medium to /md.
        String streams = "quality=hd720&url=" + enc(server.url("/hd")) + ",quality=medium&url=" + enc(server.url("/md"));
        server.answer("/get_video_info?video_id=abc", 200, "status=ok&url_encoded_fmt_stream_map=" + enc(streams));
        // The gdrive test expects itag 37 to be read as hd1080 with the relative /x, and 22 as
        // hd720; the Set-Cookie is expected to replace the channel's old Cookie header when
        // playing.
        server.answer("/get_video_info?docid=d1", 200, "fmt_stream_map=" + enc("37|/x,22|" + server.url("/hd")),
                "Set-Cookie", "DRIVE_STREAM=s1; path=/");
        server.answer("/api/channel/4", 200, "{'url': '" + server.url("/live") + "', 'token': 't9'}");
        // Channel urls are an id with an optional :quality. Channel 1 asks for hd720. Channel 2
        // gives none and so gets medium. Channel 3 asks for hd1080, which the map lacks. Channel 6
        // names a video with no registered answer.
        Fixtures.db("{'AppSettings': [{'okRuVideoScript': 'vs', 'okRuLiveScript': 'ls'}], 'Channel': ["
                + "{'id': 1, 'type': 'youtube', 'url': 'abc:hd720', 'headers': [[]]}, {'id': 2, 'type': 'youtube', 'url': 'abc', 'headers': [[]]},"
                + " {'id': 3, 'type': 'youtube', 'url': 'abc:hd1080', 'headers': [[]]}, {'id': 6, 'type': 'youtube', 'url': 'gone', 'headers': [[]]},"
                + " {'id': 7, 'type': 'gdrive', 'url': 'd1:hd720', 'headers': [[{'key': 'Cookie', 'value': 'old'}]]},"
                + " {'id': 8, 'type': 'ok.ru', 'url': 'video/123:hd', 'headers': [[{'key': 'User-Agent', 'value': 'UA1'}]]},"
                + " {'id': 9, 'type': 'ok.ru', 'url': 'live/9', 'headers': [[]]}, {'id': 4, 'type': 'swiftstreamz', 'url': 'x', 'headers': [[]]}]}");
    }

    @Test
    public void youtubePlaysTheAskedQualityOrMediumAndNothingWhenItLacksIt() throws Exception {
        play(1);
        play(2);
        // Channel 3 makes only the info request and leaves play hidden, so five paths are recorded
        // in all.
        assertEquals(View.GONE, Start.open(3).get().findViewById(R.id.play).getVisibility());
        assertEquals(Arrays.asList("/get_video_info?video_id=abc", "/hd", "/get_video_info?video_id=abc", "/md",
                "/get_video_info?video_id=abc"), server.paths);
    }

    @Test
    public void youtubeTriesFourTimesThenShowsPlayWithTheUnresolvedUrl() throws Exception {
        ActivityController<ChannelActivity> controller = Start.open(6);
        // The four recorded requests are the four tries for the unanswered gone video.
        assertEquals(4, server.paths.size());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.play).getVisibility());
        try {
            new YoutubeResolver().load("gone");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void gdrivePlaysTheStreamWithItsCookie() throws Exception {
        GdriveResolver resolver = new GdriveResolver();
        resolver.load("d1");
        assertEquals("/x", resolver.getUrl("hd1080"));
        assertNull(resolver.getUrl("medium"));
        play(7);
        // Index 0 is the direct load above, index 1 the screen's own info request, and index 2 the
        // player's request for /hd.
        assertEquals("/hd", server.paths.get(2));
        assertEquals("DRIVE_STREAM=s1", server.headers.get(2).getFirst("Cookie"));
    }

    @Test
    public void okRuRunsTheScriptInThePageAndPlaysItsUrlOrFallsBackToThePage() throws Exception {
        ActivityController<ChannelActivity> controller = Start.open(8);
        WebView web = controller.get().findViewById(R.id.web_view);
        // Robolectric's WebView fetches nothing, so the server sees only the player's /hd request,
        // hence index 0 below.
        assertEquals(server.url("/video/123"), shadowOf(web).getLastLoadedUrl());
        assertEquals("UA1", web.getSettings().getUserAgentString());
        Start.click(controller, "loaded");
        // The script is wrapped in parentheses and called with the quality from the channel url:
        // hd here, and medium when the url gives none.
        assertEquals("(vs)(\"hd\")", shadowOf(web).getLastEvaluatedJavascript());
        Start.click(controller, "script:" + server.url("/hd"));
        Start.click(controller, "play");
        assertEquals("/hd", server.paths.get(0));
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        controller = Start.open(9);
        web = controller.get().findViewById(R.id.web_view);
        Start.click(controller, "loaded");
        assertEquals("(ls)(\"medium\")", shadowOf(web).getLastEvaluatedJavascript());
        // An empty result falls back to showing the page itself in the web view.
        Start.click(controller, "script:");
        assertTrue(web.isShown());
        assertEquals(server.url("/live/9"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void swiftStreamzPlaysTheStreamWithItsTokenAndRetriesOnErrors() throws Exception {
        play(4);
        // Index 0 is the channel API call, and index 1 the player's request with the token
        // appended as a query.
        assertEquals("/live?token=t9", server.paths.get(1));
        server.answer("/api/channel/4", 503, "");
        server.paths.clear();
        Start.open(4);
        // With the API answering 503, the screen keeps retrying until four requests are recorded.
        assertEquals(4, server.paths.size());
    }

    private void play(int id) throws Exception {
        Start.click(Start.open(id), "play");
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }
}
