/*
 * Shows one channel record read from the local Realm database and plays it in an embedded video
 * player or in a web view, depending on the channel type. onCreate loads the channel by the ID
 * extra, then either loads it directly or first asks the user to pick one of its quality variants.
 * loadChannel splits the stored URL text into sources, and loadSource picks a path by type; some
 * types are resolved on a background thread or in the web view before setupPlayer or setupWebView
 * runs. The fields urls, headers, currentIndex and errorCount are shared by these steps and by the
 * player callbacks, and resolver results reach them through runOnUiThread or resolver callbacks.
 * Tapping play goes through openVideo, which may first show an interstitial ad or hand the first
 * source to an external player app, while lifecycle callbacks stop the media player and blank the
 * web view.
 */
package info.elvivio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.reporting.errors.ErrorReporter;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

import info.elvivio.adapters.PlayerAdapter;
import info.elvivio.adapters.QualityAdapter;
import info.elvivio.resolvers.GdriveResolver;
import info.elvivio.resolvers.OkRuResolver;
import info.elvivio.resolvers.SwiftStreamzResolver;
import info.elvivio.resolvers.YoutubeResolver;
import info.elvivio.models.AppSettings;
import info.elvivio.models.Channel;
import info.elvivio.models.HttpHeader;
import info.elvivio.utils.ActivityHelper;
import info.elvivio.utils.FontUtils;
import info.elvivio.utils.VideoChromeClient;
import info.elvivio.utils.VideoEnabledWebView;

import io.realm.Realm;

import logging.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelActivity extends BaseActivity {

    /**
     * Web view for link pages and for the ok.ru resolver; it is set to null once an ok.ru stream
     * resolves, so the lifecycle methods check it before blanking it.
     */
    private VideoEnabledWebView webView;
    private VideoChromeClient videoChromeClient;
    /**
     * Play errors since the last successful prepare; onPlayError stops switching sources once this
     * exceeds urls.length.
     */
    private Integer errorCount = 0;
    private NormalGSYVideoPlayer videoPlayer;
    private Channel channel;
    /**
     * The ID extra this screen was opened with. Quality variants are found by a parentId equal to
     * it, and it stays the same when a variant is chosen while channel changes; the swiftstreamz
     * path resolves by this id.
     */
    private Integer channelId;
    /**
     * Sources of the current channel, one per line of its stored URL; the resolver paths replace
     * the whole array with a single resolved URL.
     */
    private String[] urls;
    /**
     * Header lists parallel to urls: entry i holds the headers for urls[i], and entry 0 is also
     * read by launchPlayer and the ok.ru branch.
     */
    private List<List<HttpHeader>> headers;
    /**
     * One past the index passed to the last playSource call. It is taken modulo urls.length when a
     * source is picked, so it may grow past the array length.
     */
    private Integer currentIndex = 0;
    /**
     * Loaded in onCreate; openVideo shows it when ready, and its close listener calls openVideo
     * again.
     */
    InterstitialAd interstitialAd;
    IntentFilter intentFilter;
    /**
     * Registered in onResume and unregistered in onPause, so it only listens while the screen is
     * in the foreground.
     */
    ConnectivityReceiver receiver;

    /**
     * Points the player at the source after index, wrapping around: playSource(-1) selects
     * urls[0], and with three sources playSource(2) sets currentIndex to 3 and picks 3 % 3 = 0.
     * headers must hold an entry for every index below urls.length, or the get fails. It only sets
     * up the source; callers start playback themselves.
     */
    private void playSource(Integer index) {
        currentIndex = index + 1;
        Map<String, String> headersMap = new HashMap<>();
        List<HttpHeader> itemheaders = headers.get(currentIndex % urls.length);
        for (HttpHeader header : itemheaders) {
            // Empty or whitespace-only values are dropped; kept values get one leading space, so a
            // value abc is sent as a space followed by abc.
            if (!(header.getValue().trim().isEmpty()))
                headersMap.put(header.getKey(), " " + header.getValue());
        }
        videoPlayer.setUp(urls[currentIndex % urls.length], false, null, headersMap);
    }

    /**
     * Asks the user to install an external player. OK opens the store page for packageName, and
     * any click reaching the listener then dismisses the dialog. The message and button texts are
     * set through FontUtils on the inflated view after the dialog is shown.
     */
    private void showAppInstallDialog(final String packageName) {
        ViewHolder holder = new ViewHolder(R.layout.view_message);

        DialogPlus.newDialog(ChannelActivity.this)
                .setContentHolder(holder)
                .setGravity(Gravity.CENTER)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.ok) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                            startActivity(i);
                        }
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
        FontUtils.setText(getAssets(), holder.getInflatedView().findViewById(R.id.message), "هذا المصدر يحتاج لمشغل خارجي");
        FontUtils.setText(getAssets(), holder.getInflatedView().findViewById(R.id.ok), "تحميل");
        FontUtils.setText(getAssets(), holder.getInflatedView().findViewById(R.id.cancel), "الغاء");
    }

    /**
     * Lists the quality variants, which are the channels whose parentId is this channelId. The
     * expanded flag goes straight to the dialog builder.
     */
    private void showQualityDialog(boolean expanded) {
        // Each call runs a fresh Realm query for the variants. Picking a variant whose id differs
        // from the current channel replaces channel and reloads from scratch; picking the current
        // one only closes the dialog. onCreate skips loadChannel when variants exist, so nothing
        // plays until a variant is picked.
        DialogPlus uidialog = DialogPlus.newDialog(ChannelActivity.this)
                .setContentHolder(new ListHolder())
                .setGravity(Gravity.BOTTOM)
                .setHeader(R.layout.row_quality_header)
                .setAdapter(new QualityAdapter(ChannelActivity.this, Realm.getDefaultInstance().where(Channel.class).equalTo("parentId", channelId).findAll()))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        Channel ch = (Channel) item;
                        if (ch.getId() != channel.getId()) {
                            channel = ch;
                            loadChannel();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        Logger.debug("onDismiss");
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {
                        Logger.debug("onCancel");
                    }
                })
                .setCancelable(false)
                .setExpanded(expanded)
                .create();

        uidialog.show();
    }

    /**
     * Fills an intent for an external player with the first source, the channel name and, when the
     * channel has a subtitle path, one subtitle built by appending that path to a fixed host. The
     * caller sets the target package and class before this.
     */
    private void launchPlayer(Intent i) {
        i.setDataAndType(Uri.parse(urls[0]), "video/mp4");
        i.putExtra("title", channel.getName());
        if (!channel.getSrt().isEmpty()) {
            Uri[] subtitles = new Uri[1];
            String[] names = new String[1];
            subtitles[0] = Uri.parse("https://app.media-host.example/" + channel.getSrt());
            names[0] = channel.getName();
            i.putExtra("subs", subtitles);
            i.putExtra("subs.name", names);
        }
        i.putExtra("secure_uri", true);
        // Headers of source 0 are flattened into alternating keys and values: two headers give an
        // array of four, key1, value1, key2, value2. Unlike playSource, blank values are kept and
        // no space is added.
        List<HttpHeader> sourceHeaders = headers.get(0);
        int pos = 0;
        String[] httpHeaders = new String[sourceHeaders.size() * 2];

        for (HttpHeader h : sourceHeaders) {
            httpHeaders[pos++] = h.getKey();
            httpHeaders[pos++] = h.getValue();
        }

        i.putExtra("headers", httpHeaders);
        startActivity(i);
    }

    /**
     * Asks PackageManager for the package info; the NameNotFoundException thrown for an absent
     * package becomes false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Resets the source position and error count before taking new sources, so a newly chosen
     * channel starts at its first source with a full retry budget.
     */
    private void loadChannel() {
        currentIndex = 0;
        errorCount = 0;
        // Lines are kept untrimmed; a trailing newline adds no empty source, since split drops
        // trailing empty strings. A stored URL of two lines gives two sources.
        urls = channel.getUrl().split("\n");
        headers = channel.getHeaders();
        loadSource();
    }

    /**
     * Hides the play overlay and starts whatever source the last playSource call selected.
     */
    private void startPlayback() {
        findViewById(R.id.play).setVisibility(View.GONE);
        videoPlayer.startPlayLogic();
    }

    /**
     * Initializes the ads SDK and loads the banner in the layout; the interstitial is loaded
     * separately in onCreate.
     */
    private void initAds() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Hides the play button, player and web view first, so only the view chosen by the type branch
     * becomes visible, either at once or after a resolver finishes. Types are matched ignoring
     * case, and any type not listed goes straight to the player with the stored sources.
     */
    private void loadSource() {
        Logger.info("%s %s", channel.getType(), channel.getUrl());
        FontUtils.setText(getAssets(), findViewById(R.id.description), channel.getDescription());
        findViewById(R.id.play).setVisibility(View.GONE);
        findViewById(R.id.video_view).setVisibility(View.GONE);
        findViewById(R.id.web_view).setVisibility(View.GONE);
        if (channel.getType().equalsIgnoreCase("link")) {
            setupWebView();
        } else if (channel.getType().equalsIgnoreCase("youtube")) {
            // Resolves on a background thread because the resolver does network I/O. attempts
            // lives in this Runnable, so the recursive run() calls share it: one try plus up to
            // three retries, each after a 100 ms pause, after which setupPlayer runs with the
            // stored, unresolved sources.
            new Thread(new Runnable() {
                int attempts = 0;

                @Override
                public void run() {
                    final YoutubeResolver resolver = new YoutubeResolver();
                    try {
                        // The first source is read as id, colon, quality: for abc:high, abc is
                        // loaded and high is requested, while an entry with no colon asks for
                        // medium. Text after a second colon is ignored.
                        String[] parts = urls[0].split(":");
                        resolver.load(parts[0]);
                        final String uri = resolver.getUrl((parts.length > 1) ? parts[1] : "medium");
                        Logger.debug(uri);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null URL leaves every view hidden, so nothing is shown for
                                // this channel.
                                if(uri != null) {
                                    urls = new String[]{uri};
                                    setupPlayer();
                                }
                            }
                        });
                    } catch (IOException e) {
                        Logger.error(e);
                        try {
                            // wait needs this Runnable's own monitor, hence the synchronized
                            // block; here it only serves as a 100 ms pause before the next try.
                            synchronized (this) {
                                wait(100);
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        if (attempts < 3) {
                            attempts++;
                            run();
                        } else {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  setupPlayer();
                                              }
                                          }
                            );
                        }
                    } catch (Exception e) {
                        // Any other exception is reported and ends the attempt, with no retry and
                        // no player shown.
                        ErrorReporter.report(e);
                    }
                }
            }).start();

        } else if (channel.getType().equalsIgnoreCase("gdrive")) {
            // Same resolve-and-retry scheme as the youtube branch, but the resolver's headers
            // replace the channel's.
            new Thread(new Runnable() {
                int attempts = 0;

                @Override
                public void run() {
                    final GdriveResolver resolver = new GdriveResolver();
                    try {
                        String[] parts = urls[0].split(":");
                        resolver.load(parts[0]);
                        final String uri = resolver.getUrl((parts.length > 1) ? parts[1] : "medium");
                        Logger.debug(uri);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (uri != null) {
                                    urls = new String[]{uri};
                                    // The list is cleared and refilled with one entry, so index 0,
                                    // the only one used with a single source, carries the
                                    // resolver's headers. This changes the list object that
                                    // loadChannel stored in headers.
                                    headers.clear();
                                    headers.add(resolver.getHeaders());
                                    setupPlayer();
                                }
                            }
                        });
                    } catch (IOException e) {
                        Logger.error(e);
                        try {
                            synchronized (this) {
                                wait(100);
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        if (attempts < 3) {
                            attempts++;
                            run();
                        } else {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  setupPlayer();
                                              }
                                          }
                            );
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }).start();

        } else if (channel.getType().equalsIgnoreCase("ok.ru")) {
            // Resolves on the UI thread through the web view. The User-Agent of header list 0,
            // matched ignoring case, goes to the resolver, or an empty string when there is none.
            String[] parts = urls[0].split(":");
            String user_agent = "";
            for (HttpHeader h: headers.get(0)) {
                if(h.getKey().equalsIgnoreCase("User-Agent")) {
                    user_agent = h.getValue();
                    break;
                }
            }
            webView = findViewById(R.id.web_view);
            final OkRuResolver resolver = new OkRuResolver(channel.getType(), parts[0], user_agent, (parts.length > 1) ? parts[1] : "medium");
            // onWebFallback shows the resolver's URL as a web page instead of playing it;
            // onResolved switches to the embedded player on the UI thread.
            resolver.setCallback(new OkRuResolver.OkRuCallback() {
                @Override
                public void onWebFallback() {
                    urls = new String[]{resolver.getUrl()};
                    setupWebView();
                }

                @Override
                public void onResolved(final String url) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            urls = new String[]{url};
                            setupPlayer();
                            // The resolver page is blanked before the reference is dropped, so
                            // later lifecycle calls skip the web view.
                            webView.loadUrl("about:blank");
                            webView = null;
                        }
                    });
                }
            });
            // The script comes from the stored settings, one for ids starting with live/ and one
            // for the rest; without a settings row the resolver is never loaded and no view is
            // shown.
            AppSettings settings = Realm.getDefaultInstance()
                    .where(AppSettings.class)
                    .findFirst();
            if(settings != null) {
                if (parts[0].startsWith("live/"))
                    resolver.load(webView, settings.getOkRuLiveScript());
                else
                    resolver.load(webView, settings.getOkRuVideoScript());
            }
        } else if (channel.getType().equalsIgnoreCase("swiftstreamz")) {
            // Captures the channel being resolved so the result is dropped if another quality
            // variant was loaded meanwhile; the lookup itself uses channelId.
            final Channel resolving = channel;
            new Thread(new Runnable() {
                int attempts = 0;

                @Override
                public void run() {
                    SwiftStreamzResolver swiftStreamzResolver = new SwiftStreamzResolver();
                    try {
                        swiftStreamzResolver.load(channelId);
                        final String uri = swiftStreamzResolver.getUrl();
                        // urls is replaced on the UI thread, and only while the same channel is
                        // still loaded.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (uri != null && channel == resolving) {
                                    urls = new String[]{uri};
                                    setupPlayer();
                                }
                            }
                        });
                    } catch (IOException e) {
                        Logger.error(e);
                        try {
                            synchronized (this) {
                                wait(100);
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        if (attempts < 3) {
                            attempts++;
                            run();
                        } else {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  setupPlayer();
                                              }
                                          }
                            );
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }).start();

        } else
            setupPlayer();
    }

    /**
     * Shows the player and wires it: the play button goes through openVideo, play errors move on
     * to the next source, and playSource(-1) sets up the first source. Each call reuses the same
     * layout view and replaces its callback, so it can run again after a variant or a resolved URL
     * arrives.
     */
    private void setupPlayer() {
        findViewById(R.id.play).setVisibility(View.VISIBLE);
        findViewById(R.id.video_view).setVisibility(View.VISIBLE);
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(v);
            }
        });
        videoPlayer = findViewById(R.id.video_view);

        videoPlayer.setNeedShowWifiTip(false);
        videoPlayer.setAllowChangePosition(false);

        videoPlayer.setStandardVideoAllCallBack(new StandardVideoAllCallBack() {
            @Override
            public void onPrepared(String s, Object... objects) {
                // A source that prepares restores the full retry budget for later errors.
                errorCount = 0;
            }

            @Override
            public void onAutoComplete(String s, Object... objects) {

            }

            @Override
            public void onClickStartError(String s, Object... objects) {
            }

            @Override
            public void onPlayError(String s, Object... objects) {
                // Try the next source until every source has failed once
                errorCount++;
                // With three sources and source 0 playing, errors 1, 2 and 3 move to sources 1, 2
                // and then back to 0, since 3 % 3 = 0; the fourth error exceeds the length and no
                // further source is tried. A single source is retried once.
                if(errorCount <= urls.length) {
                    playSource(currentIndex);
                    videoPlayer.startPlayLogic();
                }
            }

            @Override
            public void onClickStop(String s, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickResume(String s, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickStartIcon(String s, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String s, Object... objects) {

            }

            @Override
            public void onClickBlank(String s, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String s, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String s, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String s, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String s, Object... objects) {

            }
        });
        playSource(-1);
        // Toggles: if the player is already fullscreen it goes back, otherwise a fullscreen window
        // of the player is opened.
        videoPlayer.getFullscreenButton().setOnClickListener(new
                                                                     View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(View v) {
                                                                             if (videoPlayer.isIfCurrentIsFullscreen()) {
                                                                                 videoPlayer.onBackFullscreen();
                                                                             } else {
                                                                                 // Hide the status bar.
                                                                                 GSYBaseVideoPlayer fullscreenPlayer = videoPlayer.startWindowFullscreen(ChannelActivity.this, true, true);
                                                                                 // setLayoutDirection exists from API 17; the
                                                                                 // fullscreen player is laid out left-to-right and
                                                                                 // the layout holding its back button right-to-left.
                                                                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                                                     fullscreenPlayer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                                                                     ((LinearLayout) fullscreenPlayer.getBackButton().getParent()).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                                                                 }
                                                                             }
                                                                         }
                                                                     }
        );

    }

    /**
     * Shows urls[0] in the web view with a chrome client that moves HTML5 video into the video
     * layout and switches the window to fullscreen meanwhile. The ok.ru fallback also ends here,
     * after replacing urls with the resolver's URL.
     */
    private void setupWebView() {
        webView = findViewById(R.id.web_view);
        View nonVideoLayout = findViewById(R.id.non_video_layout);
        ViewGroup videoLayout = findViewById(R.id.video_layout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading, null);
        videoChromeClient = new VideoChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }
        };
        videoChromeClient.setFullscreenListener(new VideoChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                // Entering fullscreen sets the fullscreen and keep-screen-on flags, hides the
                // action bar and dims the system bars; leaving clears the same two flags and
                // restores both, so the branches mirror each other.
                if(fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActionBar().hide();
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getActionBar().show();
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        webView.setWebChromeClient(videoChromeClient);

        // Navigation is handled by ChannelWebViewClient, which sends tapped links back to urls[0].
        webView.setWebViewClient(new ChannelWebViewClient());

        // Allows HTTP resources inside HTTPS pages; the setting exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Only the first source is shown; further lines of the stored URL are not used in the web
        // view.
        webView.loadUrl(urls[0]);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Plain-text share of the store link from the first settings row, or a fixed store link when
     * no row is stored.
     */
    public Intent createShareIntent() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        AppSettings settings = Realm.getDefaultInstance()
                .where(AppSettings.class)
                .findFirst();
        if(settings != null) {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, settings.getStore());
        }else {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.videoapp");
        }
        return sharingIntent;
    }

    /**
     * Returns null without a settings row, and share then keeps its chooser. When the Facebook app
     * is installed and enabled, the page URL is wrapped in its fb scheme so it opens there;
     * otherwise the plain URL opens. A missing app raises NameNotFoundException, which is ignored.
     */
    public Intent createFacebookIntent() {
        Intent intent = null;
        AppSettings settings = Realm.getDefaultInstance()
                .where(AppSettings.class)
                .findFirst();
        if(settings != null) {
            String facebookUrl = settings.getFacebook();
            Uri uri = Uri.parse(facebookUrl);
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                if (applicationInfo.enabled) {
                    uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        return intent;
    }

    /**
     * Builds a profile link from the stored screen name; null when no settings row exists.
     */
    public Intent createTwitterIntent() {
        Intent intent = null;
        AppSettings settings = Realm.getDefaultInstance()
                .where(AppSettings.class)
                .findFirst();
        if(settings != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/user?screen_name=" + settings.getTwitter()));
        }
        return intent;
    }

    /**
     * Back first leaves the player's fullscreen, then lets the web chrome client leave its video
     * fullscreen; only when neither applies is the shared media player stopped and released and
     * the activity closed. Errors from stop and release are only logged, so closing still happens.
     */
    @Override
    public void onBackPressed() {
        if (videoPlayer != null && videoPlayer.isIfCurrentIsFullscreen()) {
            videoPlayer.onBackFullscreen();
        } else if (videoChromeClient != null && videoChromeClient.onBackPressed()) {
            videoChromeClient.onBackPressed();
        } else {
            if (videoPlayer != null) {
                try {
                    GSYVideoManager.instance().getMediaPlayer().stop();
                    GSYVideoManager.instance().getMediaPlayer().release();
                } catch (Exception e) {
                    Logger.error(e);
                }
                videoPlayer = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);

        // When FontUtils reports a block, the screen closes before any channel or ad is set up.
        if (FontUtils.isBlocked()) {
            finish();
        } else {
            // The receiver is built here but registered only in onResume.
            intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.setPriority(999);
            receiver = new
                ConnectivityReceiver();

            // A missing ID extra gives 0, which is looked up like any other id; no matching row
            // closes the screen.
            channelId = getIntent().getIntExtra("ID", 0);

            channel = Realm.getDefaultInstance()
                    .where(Channel.class)
                    .equalTo("id", channelId)
                    .findFirst();

            if (channel == null)
                finish();
            else {
                initAds();
                setupScreen("Channel", channel.getName());

                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                // set the ad listener
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (videoPlayer != null) {
                            openVideo(null);
                        }
                    }
                });

                // request an ad
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

                // Channels whose parentId is this id are quality variants; with any present, the
                // quality button appears and the picker opens at once, and loading waits for a
                // pick.
                if (Realm.getDefaultInstance().where(Channel.class)
                        .equalTo("parentId", channelId)
                        .findAll().size() > 0) {

                    findViewById(R.id.quality).setVisibility(View.VISIBLE);
                    findViewById(R.id.quality).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showQualityDialog(true);
                        }
                    });
                    // false opens the picker collapsed; the quality button opens it expanded.
                    showQualityDialog(false);
                } else {
                    loadChannel();
                }
            }
        }
    }

    /**
     * Releases the shared media player if this screen created a player, and blanks the web view if
     * it is still held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            try {
                GSYVideoManager.instance().getMediaPlayer().stop();
                GSYVideoManager.instance().getMediaPlayer().release();
            } catch (Exception e) {
                Logger.error(e);
            }
            videoPlayer = null;
        }
        if(webView != null)
            webView.loadUrl("about:blank");
    }

    /**
     * Stops, without releasing, the media player and blanks the web view; onResume reloads the
     * page. The receiver registered in onResume is removed here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityHelper.getInstance(this).pause();
        unregisterReceiver(receiver);
        if (videoPlayer != null) {
            try {
                GSYVideoManager.instance().getMediaPlayer().stop();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if(webView != null)
            webView.loadUrl("about:blank");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.getInstance(this).resume();
        registerReceiver(receiver, intentFilter);
        // A shown page that onPause blanked is loaded again.
        if (webView != null && webView.getVisibility() == View.VISIBLE && "about:blank".equals(webView.getUrl()))
            webView.loadUrl(urls[0]);
    }

    /**
     * Same stop and blanking as onPause, run when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            try {
                GSYVideoManager.instance().getMediaPlayer().stop();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if(webView != null)
            webView.loadUrl("about:blank");
    }

    /**
     * Decides how a play tap proceeds, in order: a loaded interstitial is shown first and its
     * close listener re-enters here; a channel with subtitles must use one of the two external
     * player packages; a channel that allows external players, has exactly one source and has one
     * of those packages installed gets a list with this app first; otherwise playback starts in
     * the embedded player.
     */
    public void openVideo(View view) {
        if (interstitialAd.isLoaded() ) {
            interstitialAd.show();
        } else if (!channel.getSrt().isEmpty()) {
            if (isPackageInstalled("com.mxtech.videoplayer.pro") || isPackageInstalled("com.mxtech.videoplayer.ad")) {
                // Both packages installed gives a list to choose from; exactly one installed goes
                // to it directly; neither offers an install.
                if (isPackageInstalled("com.mxtech.videoplayer.pro") && isPackageInstalled("com.mxtech.videoplayer.ad")) {
                    DialogPlus.newDialog(ChannelActivity.this)
                            .setContentHolder(new ListHolder())
                            .setGravity(Gravity.BOTTOM)
                            .setHeader(R.layout.row_player_header)
                            .setAdapter(new PlayerAdapter(ChannelActivity.this, new String[]{
                                    "com.mxtech.videoplayer.pro",
                                    "com.mxtech.videoplayer.ad"}))
                            .setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                    // Each external choice sets the package and its screen class
                                    // explicitly, then launchPlayer adds the data and extras.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setPackage((String) item);
                                    if (item == "com.mxtech.videoplayer.pro") {
                                        i.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                                    } else if (item == "com.mxtech.videoplayer.ad") {
                                        i.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                                    }
                                    launchPlayer(i);
                                    dialog.dismiss();
                                }
                            })
                            .setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogPlus dialog) {
                                    Logger.debug("onDismiss");
                                }
                            })
                            .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel(DialogPlus dialog) {
                                    Logger.debug("onCancel");
                                }
                            })
                            .setCancelable(false)
                            .setExpanded(true)
                            .create()
                            .show();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Exactly one of the two packages is installed in this branch, so one of the
                    // two cases sets the target.
                    if (isPackageInstalled("com.mxtech.videoplayer.pro")) {
                        i.setPackage("com.mxtech.videoplayer.pro");
                        i.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                    } else if (isPackageInstalled("com.mxtech.videoplayer.ad")) {
                        i.setPackage("com.mxtech.videoplayer.ad");
                        i.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                    }
                    launchPlayer(i);
                }
            } else {
                // Only the ad-supported package is offered for install.
                showAppInstallDialog("com.mxtech.videoplayer.ad");
            }
        } else if (channel.allowExternalPlayers() && urls.length == 1 && (isPackageInstalled("com.mxtech.videoplayer.pro") || isPackageInstalled("com.mxtech.videoplayer.ad")))
            DialogPlus.newDialog(ChannelActivity.this)
                    .setContentHolder(new ListHolder())
                    .setGravity(Gravity.BOTTOM)
                    .setHeader(R.layout.row_player_header)
                    .setAdapter(new PlayerAdapter(ChannelActivity.this, new String[]{getApplicationInfo().packageName,
                            "com.mxtech.videoplayer.pro",
                            "com.mxtech.videoplayer.ad"}))
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            // Choosing this app's own package plays in the embedded player instead
                            // of launching an intent.
                            if(item == getApplicationInfo().packageName) {
                                startPlayback();
                            }else {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setPackage((String) item);
                                if (item == "com.mxtech.videoplayer.pro") {
                                    i.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                                } else if (item == "com.mxtech.videoplayer.ad") {
                                    i.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                                }
                                launchPlayer(i);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogPlus dialog) {
                            Logger.debug("onDismiss");
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogPlus dialog) {
                            Logger.debug("onCancel");
                        }
                    })
                    .setCancelable(false)
                    .setExpanded(true)
                    .create()
                    .show();
        else {
            startPlayback();
        }
    }

    /**
     * Starts a chooser for the share text by default; the facebook and twitter buttons open their
     * profile intents instead, keeping the chooser when no settings row exists.
     */
    public void share(View view) {
        Intent intent = Intent.createChooser(createShareIntent(), "شارك التطبيق");
        if(view.getId() == R.id.facebook) {
            Intent face_intent = createFacebookIntent();
            if(face_intent != null)
            {
                intent = face_intent;
            }
        } else if(view.getId() == R.id.twitter) {
            Intent tweet_intent = createTwitterIntent();
            if(tweet_intent != null)
            {
                intent = tweet_intent;
            }
        }
        startActivity(intent);
    }

    /**
     * Closes the screen when a connectivity change arrives while FontUtils reports a block.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            Logger.debug("NetworkStateReceiver");
            if (FontUtils.isBlocked()) {
                finish();
            }
        }
        }
    }

    /**
     * The String overload is the one the platform calls before API 24; the request overload
     * delegates to it for tapped links.
     */
    private class ChannelWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always go back to the shown channel page instead of following links
            view.loadUrl(urls[0]);
            // Returning true stops the web view from loading the tapped URL itself; loadUrl above
            // has already started urls[0].
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Only tapped links go back; redirects by the server or a script are followed, as
            // sending them back to the page would repeat them without end.
            return request.hasGesture() && shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }
}
