/*
 * Drives each network adapter through request and show and checks the ordered callbacks that the
 * shared Host recorded. A request is made with handle(limit), a show with isLoaded and then
 * startShowAd, and finish resets the adapter for another request. The main looper is stepped by
 * hand with idle, runOneTask and idleFor, so delayed results, timeouts and taps happen at chosen
 * points. StandIn is set per test, through its answer delay, a failing next load and taps, and is
 * reset after each test. Two tests write a private loadtime field by reflection to move a reload
 * limit to its edge without waiting.
 */
package com.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.ads.config.BannerAdConfig;
import com.ads.config.InterstitialAdConfig;
import com.ads.config.NativeAdConfig;
import com.ads.config.SplashAdConfig;
import com.ads.config.VideoAdConfig;
import com.weltaria.common.UserApp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIn;

/**
 * The Baidu, Mintegral, Joomob and Uniplay adapters, driven as the mediation layer drives them,
 * against the SDKs' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test starts with an empty
     * Host.
     */
    private final Host host = new Host();
    /**
     * Posted and delayed work on the main thread runs only when a test steps this looper, so
     * callbacks arrive at known points.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private Activity activity;
    private RelativeLayout container;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a window that
        // views can be attached to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        // Attaching the container lets the splash and banner tests count the views that adapters
        // add into it.
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        // These settings are made through static calls, so they are put back here; otherwise the
        // delay or showing state of one test would carry into the next.
        StandIn.answerAfter(0);
        StandIn.showing(null);
    }

    /** Requests, then shows: shown, a tap on the ad, then the rest of the show. */
    private void requestAndShow(AdapterBase adapter) {
        // The request must be accepted; 5000 is the time limit passed to it.
        assertTrue(adapter.handle(5000));
        looper.idle();
        // This only holds if the list was empty before the call, so callers use a fresh Host or
        // clear it first.
        assertEquals("success", host.calls.get(0));
        // The two base types each declare their own isLoaded and startShowAd, so the adapter is
        // cast to one or the other; any adapter that is not an interstitial is cast to
        // BaseVideoAdapter.
        if (adapter instanceof InterstitialAdapterBase) {
            assertTrue(((InterstitialAdapterBase) adapter).isLoaded());
            ((InterstitialAdapterBase) adapter).startShowAd();
        } else {
            assertTrue(((BaseVideoAdapter) adapter).isLoaded());
            ((BaseVideoAdapter) adapter).startShowAd();
        }
        // Only the next queued task runs, so the show starts before the tap and "click" lands
        // between "show" and the closing callbacks.
        looper.runOneTask();
        StandIn.tap();
        // Advancing the clock by one second runs the delayed tasks that finish the show.
        looper.idleFor(Duration.ofSeconds(1));
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared in the concrete adapter or NoSuchFieldException is thrown.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void baiduInterstitial() {
        requestAndShow(new BaiduInterstitialAdapter(activity, new InterstitialAdConfig(112, "app,pid"), null, host));
        // The list's toString gives "[a, b, ...]", so the whole ordered sequence is compared at
        // once.
        assertEquals("[success, show, click, close]", host.calls.toString());
    }

    @Test
    public void baiduVideo() {
        BaiduVideoAdapter adapter = new BaiduVideoAdapter(activity, new VideoAdConfig(112, "app,pid"), null, host);
        requestAndShow(adapter);
        // For this adapter the expected sequence has no "show" or "click", even though
        // requestAndShow taps.
        assertEquals("[success, started, completed, rewarded, close]", host.calls.toString());
    }

    /** Once finished, as after a timeout, an adapter loads and shows again. */
    @Test
    public void videoAdaptersServeAgainAfterFinish() {
        // Two networks and both base types are covered; each adapter loads once, is finished, and
        // must then serve a second time.
        AdapterBase[] adapters = {
                new BaiduVideoAdapter(activity, new VideoAdConfig(112, "app,pid"), null, host),
                new MintegralRewardVideoAdapter(activity, new VideoAdConfig(661, "app/key,unit"), null, host),
                new MintegralVideoInterstitialAdapter(activity, new InterstitialAdConfig(661, "app/key,unit"), null, host)};
        for (AdapterBase adapter : adapters) {
            assertTrue(adapter.handle(5000));
            looper.idle();
            // finish comes after a successful load, so the next request checks that a finished
            // adapter accepts new work.
            adapter.finish();
            // Clearing lets requestAndShow find the second load's "success" at index 0.
            host.calls.clear();
            requestAndShow(adapter);
            // Only "close" is checked because the three adapters report different sequences; the
            // list is used as the failure message.
            assertTrue(host.calls.toString(), host.calls.contains("close"));
        }
    }

    @Test
    public void baiduSplashDrawsIntoItsContainer() {
        BaiduSplashAdapter adapter = new BaiduSplashAdapter(container, activity, new SplashAdConfig(112, "app,pid"), null, host);
        assertTrue(adapter.handle(5000));
        // Tasks run one at a time until "show" is recorded, so the tap comes while the ad is on
        // screen and no later work has run early.
        while (!host.calls.contains("show")) {
            looper.runOneTask();
        }
        // The splash view is added straight into the container passed to the constructor.
        assertEquals(1, container.getChildCount());
        StandIn.tap();
        looper.idle();
        assertEquals("[success, show, click, close]", host.calls.toString());
        adapter.finish();
        // The finished adapter accepts a new request; its success follows the four earlier
        // entries, at index 4.
        assertTrue(adapter.handle(5000));
        looper.idle();
        assertEquals("success", host.calls.get(4));
    }

    @Test
    public void baiduBannerReportsOneSuccessPerRequest() {
        BaiduBannerAdapter adapter = new BaiduBannerAdapter(container, activity, new BannerAdConfig(112, "app,pid"), null, host);
        assertTrue(adapter.handle(5000));
        looper.idle();
        StandIn.tap();
        // The show is reported by calling the adapter's own listener field directly, with a null
        // argument.
        adapter.adListener.onAdShow(null);
        assertEquals("[success, show, click]", host.calls.toString());
        // A second request on the same adapter reuses the container, which still has one child;
        // this load adds "success, show" without the manual onAdShow.
        assertTrue(adapter.handle(5000));
        looper.idle();
        assertEquals(1, container.getChildCount());
        assertEquals("[success, show, click, success, show]", host.calls.toString());
        adapter.finish();
        // finish removes the banner view from the container.
        assertEquals(0, container.getChildCount());
        assertTrue(adapter.handle(5000));
        looper.idle();
        // After finish a third request succeeds; with five entries before it, its "success" is at
        // index 5.
        assertEquals("success", host.calls.get(5));
    }

    @Test
    public void baiduNative() {
        NativeAdapterBase adapter = new BaiduNativeAdapter(activity, new NativeAdConfig(112, "app,pid"), null, host);
        assertTrue(adapter.handle(5000, 1));
        looper.idle();
        // The title echoes the part of the id after the comma: "app,pid" gives "Ad pid".
        assertEquals("Ad pid", host.nativeAds.get(0).getContent().get("title"));
        // Showing a delivered ad in a view reports "show" through its adapter.
        host.nativeAds.get(0).onShowedAd(container);
        assertEquals("[success, show]", host.calls.toString());
        adapter.finish();
        assertTrue(adapter.handle(5000, 1));
        looper.idle();
        // After finish a new request adds one more success, and nativeAds now holds that call's
        // list.
        assertEquals("[success, show, success]", host.calls.toString());
    }

    @Test
    public void mintegralInterstitialReloadsAtMostOncePerMinute() throws Exception {
        // The id has the form "app/key,unit"; the form "app,unit" is refused, as
        // idsWithTooFewPartsOrAnEmptyIdRefuseTheRequest shows.
        MintegralInterstitialAdapter adapter = new MintegralInterstitialAdapter(activity,
                new InterstitialAdConfig(663, "app/key,unit"), null, host);
        requestAndShow(adapter);
        assertEquals("[success, show, click, close]", host.calls.toString());
        // Once the show has closed, the adapter no longer counts as loaded.
        assertFalse(adapter.isLoaded());
        // The request is accepted but no load happens within the minute, so the count stays at the
        // four entries of the show.
        assertTrue(adapter.handle(5000));
        looper.idle();
        assertEquals(4, host.calls.size());
        adapter.finish();
        // loadtime is set to now minus 60000 ms, the edge of the one-minute window, so the next
        // request loads and its success lands at index 4.
        setField(adapter, "loadtime", System.currentTimeMillis() - 60 * 1000);
        assertTrue(adapter.handle(5000));
        looper.idle();
        assertEquals("success", host.calls.get(4));
    }

    @Test
    public void mintegralVideoInterstitial() {
        MintegralVideoInterstitialAdapter adapter = new MintegralVideoInterstitialAdapter(activity,
                new InterstitialAdConfig(661, "app/key,unit"), null, host);
        // Before any request the adapter is not loaded.
        assertFalse(adapter.isLoaded());
        requestAndShow(adapter);
        assertEquals("[success, show, click, close]", host.calls.toString());
    }

    @Test
    public void mintegralRewardVideoReloadsAtMostOnceInFiveMinutes() throws Exception {
        MintegralRewardVideoAdapter adapter = new MintegralRewardVideoAdapter(activity,
                new VideoAdConfig(661, "app/key,unit"), null, host);
        assertFalse(adapter.isLoaded());
        requestAndShow(adapter);
        assertEquals("[success, started, click, completed, rewarded, close]", host.calls.toString());
        // loadtime at now minus 299000 ms is one second inside the 300000 ms window, so the
        // request is accepted but nothing new is reported and the count stays at 6.
        setField(adapter, "loadtime", System.currentTimeMillis() - 299 * 1000);
        assertTrue(adapter.handle(5000));
        looper.idle();
        assertEquals(6, host.calls.size());
        // At now minus 300000 ms, five times 60 seconds, the window has passed, and the new
        // success is at index 6.
        setField(adapter, "loadtime", System.currentTimeMillis() - 300 * 1000);
        assertTrue(adapter.handle(5000));
        looper.idle();
        assertEquals("success", host.calls.get(6));
    }

    @Test
    public void uniplayInterstitial() {
        requestAndShow(new UniplayInterstitialAd(activity, new InterstitialAdConfig(706, "app,pid"), null, host));
        assertEquals("[success, show, click, close]", host.calls.toString());
    }

    @Test
    public void uniplayInterstitialShowsAVideoThatAnotherAdapterLoadedToItsOwnHost() {
        // The first adapter reports to its own Host, so its callbacks can be told apart from the
        // second adapter's.
        Host first = new Host();
        assertTrue(new UniplayInterstitialAd(activity, new InterstitialAdConfig(706, "app,pid"), null, first).handle(5000));
        looper.idle();
        // The second adapter, with the same id, loads and shows; every show callback goes to host,
        // while the first Host keeps only its own success.
        requestAndShow(new UniplayInterstitialAd(activity, new InterstitialAdConfig(706, "app,pid"), null, host));
        assertEquals("[success, show, click, close]", host.calls.toString());
        assertEquals("[success]", first.calls.toString());
    }

    @Test
    public void uniplayVideo() {
        // This adapter accepts an id with a single part, "app"; an empty id is refused further
        // down.
        UniplayVideoAd adapter = new UniplayVideoAd(activity, new VideoAdConfig(114, "app"), null, host);
        assertTrue(adapter.handle(5000));
        looper.idle();
        // The show is started directly, without a tap, so no "click" is expected.
        adapter.startShowAd();
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals("[success, started, completed, rewarded, close]", host.calls.toString());
    }

    @Test
    public void uniplayVideoWaitsOutTheHourOfAnError4000() {
        UniplayVideoAd adapter = new UniplayVideoAd(activity, new VideoAdConfig(114, "app"), null, host);
        StandIn.failNextLoad("4000");
        assertTrue(adapter.handle(1000));
        // After one second the 1000 limit has passed: the adapter is marked timed out, and the
        // "4000" failure is not reported.
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(adapter.isTimeOut);
        assertTrue(host.calls.isEmpty());
        // While the stored hour equals the current hour, requests are refused.
        assertFalse(adapter.handle(1000));
        // For example, at 23:40 the current hour is 23 and otherHour is (23 + 1) % 24 = 0; the
        // modulo keeps the value in 0 to 23 and always different from the current hour.
        int otherHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        // Storing a different hour under "key_Time" in the app's shared preferences lifts the
        // block for the next request.
        UserApp.curApp().setSharePrefParamValue("key_Time", String.valueOf(otherHour));
        assertTrue(adapter.handle(1000));
        looper.idle();
        assertEquals("[success]", host.calls.toString());
    }

    @Test
    public void idsWithTooFewPartsOrAnEmptyIdRefuseTheRequest() {
        // Each id below is refused: a single part with no comma, an empty first part, two parts
        // without the "/key" piece, and an empty string.
        assertFalse(new BaiduInterstitialAdapter(activity, new InterstitialAdConfig(112, "app"), null, host).handle(1000));
        assertFalse(new BaiduVideoAdapter(activity, new VideoAdConfig(112, ",pid"), null, host).handle(1000));
        assertFalse(new MintegralInterstitialAdapter(activity, new InterstitialAdConfig(663, "app,unit"), null, host)
                .handle(1000));
        assertFalse(new UniplayVideoAd(activity, new VideoAdConfig(114, ""), null, host).handle(1000));
        // A refused request reports nothing to the host.
        assertTrue(host.calls.isEmpty());
    }

    @Test
    public void aResultAfterTheTimeLimitIsDropped() {
        // Answers come after 2000, later than the 1000 limit of the request below.
        StandIn.answerAfter(2000);
        BaiduVideoAdapter adapter = new BaiduVideoAdapter(activity, new VideoAdConfig(112, "app,pid"), null, host);
        assertTrue(adapter.handle(1000));
        // Three seconds cover both the limit and the late answer; the adapter has timed out and
        // the late success is dropped.
        looper.idleFor(Duration.ofSeconds(3));
        assertTrue(adapter.isTimeOut);
        assertTrue(host.calls.isEmpty());
        // The answer delay is still 2000, but this time the limit is 3000, so the failure arrives
        // in time and is reported with its error text.
        StandIn.failNextLoad("no fill");
        assertTrue(new BaiduInterstitialAdapter(activity, new InterstitialAdConfig(112, "app,pid"), null, host)
                .handle(3000));
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals("[failed no fill]", host.calls.toString());
    }
}
