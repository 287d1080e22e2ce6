/*
 * Drives ChannelActivity under Robolectric, both for the other tests and for a command-line run.
 * open() builds and starts the activity and click() performs one named action. Both end in
 * settle(), which pumps the main looper with real pauses so background threads, such as the
 * player's request thread, can post their results back. The start() test reads its input from
 * system properties, opens the screen, applies each click and prints what the screen shows after
 * each one, through the controller and activity fields it shares with report().
 */
package info.elvivio;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the Android host's part of opening the channel screen and prints what it shows.
 * Run as mvn -q test -Dtest=Start -Drealm.file=FILE -Did=N [-Dinstalled=p,q] [-Dclick=a,b]. A
 * click is a view's id name, fullscreen (the player's button), item:N (row N of the dialog list),
 * back, pause (pause and stop), resume (start and resume again), destroy, or a page event: link (a link click), video (a page
 * video going full screen), loaded (the page finished loading) and script:URL (the ok.ru script
 * handing back URL, or nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private ActivityController<ChannelActivity> controller;
    private ChannelActivity activity;

    /** Opens the channel as the system does; an activity that finished in onCreate is not resumed. */
    public static ActivityController<ChannelActivity> open(Integer id, String... installed) {
        // Each name is installed in the shadow package manager, with its own name as label, before
        // the activity is created, so the activity can see it from onCreate.
        for (String name : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.nonLocalizedLabel = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
        // A null id leaves out the ID extra altogether, which is what start() passes when -Did is
        // not given.
        if (id != null)
            intent.putExtra("ID", id);
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class, intent).create();
        // A finishing activity stays at onCreate; any other goes through onStart, onPostCreate and
        // onResume and is made visible.
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        settle();
        return controller;
    }

    /** Lets the main looper and background work run for a moment. */
    public static void settle() {
        // Fifteen rounds of 100 ms give background work about 1.5 s, and work that finishes later
        // is not seen. An interrupt ends the wait early, without the remaining idles.
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks one view or page event, as the class comment lists them. */
    public static void click(ActivityController<ChannelActivity> controller, String name) throws Exception {
        ChannelActivity activity = controller.get();
        // The web view and its shadow are fetched for every name; the page events call the clients
        // the activity set on it.
        WebView web = activity.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(web);
        if (name.equals("back")) {
            activity.onBackPressed();
        } else if (name.equals("pause")) {
            controller.pause().stop();
        } else if (name.equals("resume")) {
            controller.restart().resume();
        } else if (name.equals("destroy")) {
            controller.destroy();
        } else if (name.equals("fullscreen")) {
            ((NormalGSYVideoPlayer) activity.findViewById(R.id.video_view)).getFullscreenButton().performClick();
        } else if (name.startsWith("item:")) {
            ListView list = activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
            // ListView positions count header views, so item:0 with one header clicks position 1;
            // the position doubles as the row id.
            int position = Integer.parseInt(name.substring(5)) + list.getHeaderViewsCount();
            list.performItemClick(null, position, position);
        } else if (name.equals("link")) {
            // The client's return value is ignored, so only what the client itself does can be
            // observed.
            page.getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/");
        } else if (name.equals("video")) {
            page.getWebChromeClient().onShowCustomView(new View(activity), new WebChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    System.out.println("page: video left full screen");
                }
            });
        } else if (name.equals("loaded")) {
            // The page is reported finished with the url last loaded into the web view.
            page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        } else if (name.startsWith("script:")) {
            // The interface the activity registered under OkRu receives the text after script:,
            // which is an empty string for script: alone. setAccessible lets the reflective call
            // through even when the bridge's class is not public.
            Object bridge = page.getJavascriptInterface("OkRu");
            Method resolved = bridge.getClass().getMethod("resolved", String.class);
            resolved.setAccessible(true);
            resolved.invoke(bridge, name.substring(7));
        } else {
            // Any other name must be an id resource name in the app's package.
            activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
        }
        settle();
    }

    @Test
    public void start() throws Exception {
        String id = System.getProperty("id");
        String installed = System.getProperty("installed", "");
        // An empty property gives an empty array, because splitting an empty string yields one
        // empty name, which would otherwise be installed as a package.
        controller = open(id == null ? null : Integer.valueOf(id), installed.isEmpty() ? new String[0] : installed.split(","));
        activity = controller.get();
        report("opened");
        for (String name : System.getProperty("click", "").split(",")) {
            // Skips the single empty name from an unset property and any empty names between
            // commas.
            if (name.isEmpty())
                continue;
            click(controller, name);
            // Drains every intent the activity started during this click, printing each one.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
                System.out.println("started: " + describe(started));
            report("after " + name);
        }
    }

    private void report(String when) {
        System.out.println("== " + when + ": title " + activity.getActionBar().getTitle() + ", closed " + activity.isFinishing());
        StringBuilder visible = new StringBuilder();
        // isShown is true only when the view and all its parents are visible; an id missing from
        // the layout gives null and is skipped.
        for (String name : new String[]{"play", "video_view", "web_view", "quality", "non_video_layout", "video_layout"}) {
            View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            if (view != null && view.isShown())
                visible.append(' ').append(name);
        }
        System.out.println("visible:" + visible);
        System.out.println("web view loaded: " + shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        int flags = activity.getWindow().getAttributes().flags;
        System.out.println("full screen " + ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + ", keep screen on " + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                + ", action bar shown " + activity.getActionBar().isShowing());
    }

    private static String describe(Intent intent) {
        // Implicit intents have no component, so their class prints as null.
        StringBuilder text = new StringBuilder(intent.getAction() + " data=" + intent.getData() + " type=" + intent.getType()
                + " package=" + intent.getPackage() + " class=" + (intent.getComponent() == null ? null : intent.getComponent().getClassName()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Nested intents print recursively in brackets, and object arrays print element by
                // element.
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
            }
        }
        return text.toString();
    }
}
