/*
 * Tests the banner View class of this package, which is not android.view.View, against a local
 * AdServer. The tests cover loading a unit and rendering it in the child WebView, reporting
 * impression, click and close, reading unit and size from layout attributes, carousel refresh,
 * retries with growing delays, and pause, resume and destroy. The WebView runs no page here, so
 * tests call its client callbacks and JavaScript bridge themselves. Server answers are waited on
 * with await, and delayed work on the main looper runs by advancing its clock.
 */
package com.tallara.adtalos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Main.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    private AdServer server;
    private Activity activity;
    /**
     * This View is the package's banner; the platform class is always written out in full in this
     * file.
     */
    private View banner;
    private final Sdk.Events events = new Sdk.Events();

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new View(activity);
        banner.setSize(AdSize.BANNER);
        banner.setListener(events);
        // Size and listener are set before the banner is attached and before any load.
        activity.setContentView(banner);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebView webView() {
        // The ad's WebView is the banner's first child.
        return (WebView) banner.getChildAt(0);
    }

    /** Plays the renderer: the page has loaded. */
    private void finishPage() {
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Started comes before finished, as in a real page load; idle then runs the work the
        // banner posts in response.
        client.onPageStarted(webView(), "about:blank", null);
        client.onPageFinished(webView(), "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsRendersReportsImpressionClickAndClose() throws Exception {
        banner.loadAd("banner-1");
        await(() -> events.calls.contains("onLoaded"));
        await(() -> shadowOf(webView()).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Ad banner-1 "));
        // The request's width matches the BANNER size.
        assertTrue(server.getAdRequests().get(0).contains("width=" + AdSize.BANNER.getWidth()));

        finishPage();
        // onRendered follows onLoaded at index 0.
        assertEquals("onRendered", events.calls.get(1));
        // The impression is reported only after another second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.calls.contains("onImpressionFinished"));
        await(() -> server.getTrackerHits().stream().anyMatch(h -> h.startsWith("/track/impression?unit=banner-1")));

        android.view.View.OnTouchListener touch = shadowOf(webView()).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // The touch at (12, 7) supplies the x=12&y=7 in the click tracker hit.
        touch.onTouch(webView(), MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 7, 0));
        touch.onTouch(webView(), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 7, 0));
        String target = server.getEndpoint() + "/landing?unit=banner-1";
        // True means the banner takes over the navigation and opens it in an activity.
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), target));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(target, opened.getDataString());
        assertTrue(events.calls.contains("onClicked"));
        await(() -> server.getTrackerHits().contains("/track/click?unit=banner-1&x=12&y=7"));
        // the page then navigating by itself is no click
        assertFalse(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), target + "&next"));
        // The navigation that came without a touch added no second click.
        assertEquals(1, events.count("onClicked"));

        Object bridge = shadowOf(webView()).getJavascriptInterface(WebUtils.JS_INTERFACE_NAME);
        Method dispatch = bridge.getClass().getMethod("dispatch", String.class, String.class);
        // Allows the call even when the bridge class is not public.
        dispatch.setAccessible(true);
        dispatch.invoke(bridge, "close", "");
        // A "close" message hides the banner.
        assertEquals(android.view.View.GONE, banner.getVisibility());
    }

    @Test
    public void inflatedViewTakesItsUnitAndSizeFromAttributes() {
        // A unit_size of "3" maps to SMALL_RECTANGLE.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layerType, "software")
                .addAttribute(R.attr.unit_id, "banner-1")
                .addAttribute(R.attr.unit_size, "3")
                .build();
        View inflated = new View(activity, attrs);
        assertEquals("banner-1", inflated.getUnitId());
        assertEquals(AdSize.SMALL_RECTANGLE, inflated.getSize());

        attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.unit_size, "3")
                .addAttribute(R.attr.unit_width, "200")
                .addAttribute(R.attr.unit_height, "100")
                .build();
        // Width 200 and height 100 override the size's ratio: 200 / 100 = 2.0.
        assertEquals(2.0f, new View(activity, attrs).getSize().getAspectRatio(), 0f);
    }

    @Test
    public void carouselModeFetchesANewAdAfterTheRefreshInterval() {
        // The unit is served with 30 as its refresh value, in seconds.
        server.addUnit("carousel", false, 30);
        banner.setCarouselModeEnabled(true);
        banner.loadAd("carousel");
        await(() -> events.calls.contains("onLoaded"));
        // At 29 seconds no second request has been made; one more second triggers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, server.getAdRequests().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> events.count("onLoaded") == 2);
        assertEquals(2, server.getAdRequests().size());
    }

    @Test
    public void failedLoadsAreRetriedWithGrowingDelaysThenFail() {
        banner.loadAd("no-such-unit");
        // Delays double from one second, one for each of the five retries.
        int[] delays = {1000, 2000, 4000, 8000, 16000};
        for (int i = 0; i < delays.length; i++) {
            final int requests = i + 1;
            await(() -> events.count("onFailedToLoad") == requests);
            // One millisecond before each delay ends there is still no new request; the last
            // millisecond brings it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delays[i] - 1));
            assertEquals(requests, server.getAdRequests().size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        // The sixth failure ends the retries with onImpressionFailed, and another 60 seconds bring
        // no further request.
        await(() -> events.count("onFailedToLoad") == 6);
        assertTrue(events.calls.contains("onImpressionFailed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(6, server.getAdRequests().size());
    }

    @Test
    public void anAdArrivingAfterDestroyIsDropped() {
        banner.loadAd("banner-1");
        // destroy comes right after loadAd, before the answer, and the request still reaches the
        // server.
        banner.destroy();
        await(() -> server.getAdRequests().size() == 1);
        long until = System.currentTimeMillis() + 500;
        // Gives a late answer half a second of wall time to arrive, then checks that it was
        // ignored.
        await(() -> System.currentTimeMillis() > until);
        assertFalse(banner.isLoaded());
    }

    @Test
    public void pauseResumeAndDestroy() {
        banner.loadAd("banner-1");
        await(() -> events.calls.contains("onLoaded"));
        WebView webView = webView();
        banner.pauseAd();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        banner.resumeAd();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        banner.destroy();
        // destroy clears the listener.
        assertEquals(null, banner.getListener());
        activity.setContentView(new android.view.View(activity));
        // The WebView's destroy is checked after the banner has been taken out of the window by
        // replacing the content view.
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // Pausing after destroy must not throw.
        banner.pauseAd();
    }
}
