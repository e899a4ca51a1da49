/*
 * Tests AdCache against a local AdServer started through Sdk.start. The tests cover loading an ad,
 * the rules that make a stored ad ready, showing it in ControllerActivity, and the events and
 * tracker hits that follow. Events go to one Sdk.Events recorder, and the server keeps every ad
 * request and tracker hit for checking. Work that finishes asynchronously is waited on with await,
 * which polls a condition. Readiness is also checked through fresh AdCache instances, which see
 * the state the first one stored.
 */
package com.tallara.adtalos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Main.await;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    private AdServer server;
    private final Sdk.Events events = new Sdk.Events();

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown.
        server = Sdk.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdCache loaded(String unitId, int type) {
        AdCache cache = new AdCache(unitId, type);
        cache.setListener(events);
        cache.load();
        // Waits for either outcome without checking which one came; callers assert readiness
        // themselves.
        await(() -> events.calls.contains("onLoaded") || events.calls.contains("onFailedToLoad"));
        return cache;
    }

    /** Shows the ad and starts the activity that show launched. */
    private ActivityController<ControllerActivity> show(AdCache cache) {
        cache.show();
        // Robolectric records the started activity instead of launching it, so the test builds
        // ControllerActivity from the same intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ControllerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ControllerActivity.class, intent).setup();
    }

    private static WebView webViewOf(ControllerActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the content root's first child is a container whose first child is the WebView;
        // the close control is that container's second child.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void interstitialLoadsShowsAndReportsOpenedImpressionClickAndClosed() {
        AdCache cache = loaded("inter-1", 0);
        // The request for type 0 carries a 640 by 960 size.
        assertTrue(server.getAdRequests().get(0).contains("width=640&height=960"));
        // Waits for the stylesheet to be cached as well, so the rendered page can refer to the
        // local copy.
        await(() -> cache.isReady() && AdUtils.getCachedFile(server.getEndpoint() + "/res/inter-1.css") != null);

        ControllerActivity activity = show(cache).get();
        // Showing uses up the stored ad.
        assertFalse(cache.isReady());
        // Index 1 because onLoaded is at index 0.
        assertEquals("onOpened", events.calls.get(1));
        WebView webView = webViewOf(activity);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Ad inter-1 "));
        assertTrue("cached stylesheet", html.contains("file:"));

        // A finished page counts as the impression, reported both to the listener and to the
        // impression tracker.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        assertTrue(events.calls.contains("onImpressionFinished"));
        await(() -> server.getTrackerHits().stream().anyMatch(h -> h.startsWith("/track/impression?unit=inter-1")));

        android.view.View.OnTouchListener touch = shadowOf(webView).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // The down and up at (30, 45) supply the coordinates that the click tracker receives as
        // x=30&y=45.
        touch.onTouch(webView, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 45, 0));
        touch.onTouch(webView, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 45, 0));
        String target = server.getEndpoint() + "/landing?unit=inter-1";
        // The navigation that follows the touch is the click: the landing URL is opened in a new
        // activity as its data.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, target);
        assertEquals(target, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(events.calls.contains("onClicked"));
        await(() -> server.getTrackerHits().contains("/track/click?unit=inter-1&x=30&y=45"));

        ViewGroup root = (ViewGroup) webView.getParent();
        TextView close = (TextView) root.getChildAt(1);
        // The close control shows some text.
        assertFalse(close.getText().toString().isEmpty());
        close.performClick();
        assertTrue(events.calls.contains("onClosed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageCloseMessageClosesTheAd() {
        ControllerActivity activity = show(loaded("inter-1", 0)).get();
        // eventsByUnit maps a unit id to its dispatcher; a "close" message with an empty payload
        // acts like the close control and reports onClosed exactly once.
        AdCache.eventsByUnit.get("inter-1").dispatch("close", "");
        assertEquals(1, events.count("onClosed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoEventsReachTheVideoListenerAndTheTrackers() throws Exception {
        final List<String> video = new ArrayList<>();
        AdCache cache = loaded("video-1", 2);
        // register ties the listener to this unit's id; register(null) below removes the entry
        // from videoListeners.
        cache.register(new VideoListener() {
            public void onVideoLoad(VideoPlayer.VideoMetadata metadata) { video.add("load " + metadata.getDuration()); }
            public void onVideoStart() { video.add("start"); }
            public void onVideoPlay() { video.add("play"); }
            public void onVideoPause() { video.add("pause"); }
            public void onVideoTimeUpdate(double currentTime, double duration) { video.add("time " + currentTime); }
            public void onVideoEnd() { video.add("end"); }
            public void onVideoError() { video.add("error"); }
            public void onVideoBreak() { video.add("break"); }
            public void onVideoVolumeChange(double volume, boolean muted) { video.add("volume"); }
        });
        await(cache::isReady);
        ControllerActivity activity = show(cache).get();
        // The bridge object the page would call is looked up under its interface name, and its
        // methods are invoked by reflection.
        Object bridge = shadowOf(webViewOf(activity)).getJavascriptInterface(VideoPlayer.JS_INTERFACE_NAME);
        Class<?> type = bridge.getClass();
        // The JSON is parsed into VideoMetadata, so a duration of 15 is recorded as "load 15.0".
        type.getMethod("callOnVideoLoad", String.class).invoke(bridge, "{\"currentTime\":0,\"duration\":15,"
                + "\"videoWidth\":640,\"videoHeight\":360,\"autoplay\":true,\"muted\":false,\"volume\":1}");
        type.getMethod("callOnVideoStart").invoke(bridge);
        type.getMethod("callOnVideoTimeUpdate", double.class, double.class).invoke(bridge, 15.0, 15.0);
        type.getMethod("callOnVideoEnd").invoke(bridge);
        await(() -> video.size() == 4);
        assertEquals("[load 15.0, start, time 15.0, end]", video.toString());
        // Start and end are also sent to the trackers; the end hit carries t=15.0.
        await(() -> server.getTrackerHits().contains("/track/video_begin?unit=video-1")
                && server.getTrackerHits().contains("/track/video_end?unit=video-1&t=15.0"));

        cache.register(null);
        assertNull(AdCache.videoListeners.get("video-1"));
    }

    @Test
    public void aStoredAdExpiresAfterOneHour() {
        AdCache cache = loaded("inter-1", 0);
        await(cache::isReady);
        // Example: an ad saved 59 minutes ago is under one hour old and ready; moving the date
        // back two more minutes makes it 61 minutes old and no longer ready.
        long savedAt = System.currentTimeMillis() - 59 * 60 * 1000;
        // The save time is stored under the unit id plus "_date" in the preferences read by
        // prefs().
        prefs().edit().putLong("inter-1_date", savedAt).commit();
        assertTrue(new AdCache("inter-1", 0).isReady());
        prefs().edit().putLong("inter-1_date", savedAt - 2 * 60 * 1000).commit();
        assertFalse(new AdCache("inter-1", 0).isReady());
    }

    @Test
    public void anAdIsNotReadyUntilItsPreloadsAreCached() {
        AdCache cache = loaded("video-1", 2);
        String video = server.getEndpoint() + "/res/video-1.mp4";
        await(() -> cache.isReady() && AdUtils.getCachedFile(video) != null);
        assertTrue(new AdCache("video-1", 2).isReady());
        // Deleting the cached video file is enough to make the stored ad not ready.
        AdUtils.getCachedFile(video).delete();
        assertFalse(new AdCache("video-1", 2).isReady());
    }

    @Test
    public void showGivesUpAfterFiveFailedRetries() {
        AdCache cache = new AdCache("no-such-unit", 0);
        cache.setListener(events);
        // The server knows no such unit, so every load fails.
        cache.showWhenReady(60000);
        await(() -> events.calls.contains("onImpressionFailed"), 200);
        // Six requests: the first try plus five retries; only then is onImpressionFailed reported.
        assertEquals(6, server.getAdRequests().size());
        assertEquals(6, events.count("onFailedToLoad"));
    }

    private static android.content.SharedPreferences prefs() {
        return AdSdk.getAppContext().getSharedPreferences("adtalos_cache", Context.MODE_PRIVATE);
    }
}
