/*
 * Robolectric tests of opening a channel. A link channel with id 7 is in every database and
 * AppSettings is in most. The proxy property is cleared after each test because the block check
 * reads it. The tests check the title and description, closing on a bad id or a proxy, and what
 * the share, facebook and twitter buttons start.
 */
package info.elvivio;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a channel, the block check, sharing. */
@RunWith(RobolectricTestRunner.class)
public class OpenChannelTest {
    /**
     * A shared JSON fragment, so the test without settings can build a database holding only the
     * channel.
     */
    private static final String CHANNEL = "'Channel': [{'id': 7, 'name': 'News', 'description': 'All day', 'type': 'link',"
            + " 'url': 'https://news.example/', 'headers': [[]]}]";

    @Before
    public void database() throws Exception {
        Fixtures.db("{'AppSettings': [{'store': 'https://store.example/app', 'facebook': 'https://fb.example/tv',"
                + " 'twitter': 'tv'}], " + CHANNEL + "}");
    }

    @After
    public void noProxy() {
        // A proxy left set would make every later screen count as blocked and close.
        System.clearProperty("http.proxyHost");
    }

    @Test
    public void opensTheChannelAndRequestsAds() {
        ChannelActivity activity = Start.open(7).get();
        assertFalse(activity.isFinishing());
        assertEquals("News", activity.getActionBar().getTitle());
        assertEquals("All day", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        // The interstitial ad is expected to be loaded once the screen is open.
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void unknownOrMissingIdCloses() {
        // Both an id absent from the database and no id at all must finish the screen.
        assertTrue(Start.open(8).get().isFinishing());
        assertTrue(Start.open(null).get().isFinishing());
    }

    @Test
    public void blockedClosesOnCreateAndAfterAConnectivityChange() {
        ActivityController<ChannelActivity> open = Start.open(7);
        // With the proxy set, a newly opened screen finishes at once. The screen opened earlier
        // stays open until it handles a connectivity broadcast.
        System.setProperty("http.proxyHost", "127.0.0.1");
        assertTrue(Start.open(7).get().isFinishing());
        assertFalse(open.get().isFinishing());
        open.get().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Start.settle();
        assertTrue(open.get().isFinishing());
    }

    @Test
    public void sharesTheSettingsLinks() throws Exception {
        assertEquals("https://store.example/app", sharedText(started("share")));
        assertEquals("https://fb.example/tv", started("facebook").getDataString());
        // The twitter setting is a bare name, which is expected to land in the screen_name query
        // of the intent url.
        assertEquals("https://twitter.com/intent/user?screen_name=tv", started("twitter").getDataString());
        // With the facebook app's package passed, the button is expected to open the page through
        // the fb scheme instead.
        ActivityController<ChannelActivity> withApp = Start.open(7, "com.facebook.katana");
        Start.click(withApp, "facebook");
        assertEquals("fb://facewebmodal/f?href=https://fb.example/tv",
                shadowOf(withApp.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutSettingsEveryButtonSharesTheFixedLink() throws Exception {
        // Replaces the database, so there is no AppSettings record and every button falls back to
        // sharing the fixed store link.
        Fixtures.db("{" + CHANNEL + "}");
        for (String button : new String[]{"share", "facebook", "twitter"})
            assertEquals("https://play.google.com/store/apps/details?id=com.example.videoapp", sharedText(started(button)));
    }

    private static Intent started(String button) throws Exception {
        // Opens channel 7, presses the named button and gives the first intent the screen started.
        ActivityController<ChannelActivity> controller = Start.open(7);
        Start.click(controller, button);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private static String sharedText(Intent chooser) {
        // The share must go through a chooser; the text sits in the intent wrapped inside it.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
