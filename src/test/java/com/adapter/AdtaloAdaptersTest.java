/*
 * Robolectric tests that drive the interstitial, splash and reward-video adapters against a local
 * AdServer from Sdk.start, which setUp starts fresh and tearDown stops for each test. Host records
 * the name of every callback an adapter makes in calls, and each test compares that list as a
 * whole. The shared showClickAndClose takes the ControllerActivity that show started, finishes its
 * page, and clicks a landing URL. It can then end the video through the JS bridge, and finally
 * taps the close button.
 */
package com.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Main.await;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ads.config.InterstitialAdConfig;
import com.ads.config.SplashAdConfig;
import com.ads.config.VideoAdConfig;
import com.tallara.adtalos.ControllerActivity;
import com.tallara.adtalos.Sdk;
import com.tallara.adtalos.VideoPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;

/**
 * The Adtalo adapters, driven as the mediation layer drives them, through this project's SDK and
 * the ad server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdtaloAdaptersTest {

    /**
     * JUnit creates the class anew for each test, so each test gets its own Host.
     */
    private final Host host = new Host();
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        // A plain activity for the adapters to work from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The ad's activity, as show launched it: the page loads, is tapped, then closed. */
    private void showClickAndClose() throws Exception {
        showClickAndClose(false);
    }

    /** As above; a watched ad's video first plays to its end. */
    private void showClickAndClose(boolean watched) throws Exception {
        // The intent that show passed to startActivity is taken from the shadow application, so
        // the ad activity is built with the same extras; setup runs onCreate, onStart and
        // onResume.
        ControllerActivity ad = Robolectric.buildActivity(ControllerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The content view's first child is the activity's FrameLayout root; its child 0 is the
        // WebView and child 1 the close button, in the order onCreate adds them.
        ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) root.getChildAt(0);
        // Robolectric doesn't finish page loads on its own, so onPageFinished is called by hand to
        // produce the single impression.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        // A URL that is not javascript: counts as a click in ControllerActivity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.getEndpoint() + "/landing");
        if (watched) {
            // The field is read by reflection with setAccessible; the object registered under that
            // name then gets callOnVideoEnd, as the page's ended event would send it.
            Field name = VideoPlayer.class.getDeclaredField("JS_INTERFACE_NAME");
            name.setAccessible(true);
            Object bridge = shadowOf(page).getJavascriptInterface((String) name.get(null));
            Method end = bridge.getClass().getMethod("callOnVideoEnd");
            end.setAccessible(true);
            end.invoke(bridge);
            // Lets work posted to the main looper run before close is tapped.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The close button calls close, which notifies closed and finishes the activity.
        root.getChildAt(1).performClick();
        // Advances the main looper's clock by one second, so posts delayed up to then also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void interstitial() throws Exception {
        AdtaloInterstitialAdapter adapter = new AdtaloInterstitialAdapter(activity,
                new InterstitialAdConfig(683, "app,inter-1"), null, host);
        assertFalse(adapter.isLoaded());
        assertTrue(adapter.handle(10000));
        await(() -> host.calls.contains("success"));
        await(adapter::isLoaded);
        adapter.startShowAd();
        showClickAndClose();
        // The exact list checks both the order and that each callback came once.
        assertEquals("[success, show, click, close]", host.calls.toString());
        adapter.finish();
        assertFalse(adapter.isLoaded());
        assertTrue(adapter.handle(10000));
        // After finish the adapter is unloaded and can load again; a second "success" at index 4,
        // right after the four calls above, shows the reload reached the host.
        await(() -> host.calls.lastIndexOf("success") == 4);
    }

    @Test
    public void splashShowsItselfOnceLoaded() throws Exception {
        AdtaloSplashAd adapter = new AdtaloSplashAd(new FrameLayout(activity), activity,
                new SplashAdConfig(683, "app,inter-1"), null, host);
        assertTrue(adapter.handle(10000));
        // No startShowAd here: the splash adapter shows itself once loaded, so waiting for "show"
        // is enough.
        await(() -> host.calls.contains("show"));
        showClickAndClose();
        assertEquals("[success, show, click, close]", host.calls.toString());
    }

    private AdtaloVideoAd showRewardVideo() {
        AdtaloVideoAd adapter = new AdtaloVideoAd(activity, new VideoAdConfig(683, "app,video-1"), null, host);
        assertTrue(adapter.handle(10000));
        await(() -> host.calls.contains("success"));
        await(adapter::isLoaded);
        adapter.startShowAd();
        return adapter;
    }

    @Test
    public void rewardVideo() throws Exception {
        AdtaloVideoAd adapter = showRewardVideo();
        showClickAndClose(true);
        // Only a video played to its end adds completed and rewarded, between show and close;
        // started comes before show.
        assertEquals("[success, started, show, completed, rewarded, close]", host.calls.toString());
        adapter.finish();
        assertFalse(adapter.isLoaded());
    }

    @Test
    public void aRewardVideoClosedBeforeItsEndGivesNoReward() throws Exception {
        showRewardVideo();
        showClickAndClose();
        // Closed before the end, so neither completed nor rewarded appears.
        assertEquals("[success, started, show, close]", host.calls.toString());
    }
}
