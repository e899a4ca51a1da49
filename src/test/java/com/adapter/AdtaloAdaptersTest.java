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

    private final Host host = new Host();
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The ad's activity, as show launched it: the page loads, is tapped, then closed. */
    private void showClickAndClose() {
        ControllerActivity ad = Robolectric.buildActivity(ControllerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) root.getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.getEndpoint() + "/landing");
        root.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void interstitial() {
        AdtaloInterstitialAdapter adapter = new AdtaloInterstitialAdapter(activity,
                new InterstitialAdConfig(683, "app,inter-1"), null, host);
        assertTrue(adapter.handle(10000));
        await(() -> host.calls.contains("success"));
        await(adapter::isLoaded);
        adapter.startShowAd();
        showClickAndClose();
        assertEquals("[success, show, click, close]", host.calls.toString());
        adapter.finish();
    }

    @Test
    public void splashShowsItselfOnceLoaded() {
        AdtaloSplashAd adapter = new AdtaloSplashAd(new FrameLayout(activity), activity,
                new SplashAdConfig(683, "app,inter-1"), null, host);
        assertTrue(adapter.handle(10000));
        await(() -> host.calls.contains("show"));
        showClickAndClose();
        assertEquals("[success, show, click, close]", host.calls.toString());
    }

    @Test
    public void rewardVideo() {
        AdtaloVideoAd adapter = new AdtaloVideoAd(activity, new VideoAdConfig(683, "app,video-1"), null, host);
        assertTrue(adapter.handle(10000));
        await(() -> host.calls.contains("success"));
        await(adapter::isLoaded);
        adapter.startShowAd();
        showClickAndClose();
        assertEquals("[success, started, show, completed, rewarded, close]", host.calls.toString());
        adapter.finish();
        assertFalse(adapter.isLoaded());
    }
}
