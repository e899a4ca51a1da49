package com.tallara.adtalos;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;

import standin.AdServer;

/**
 * Starts the ad server stand-in and initializes the SDK as a fresh process would.
 */
public final class Sdk {

    /**
     * The system property is set before init, so the endpoint is in place when init runs.
     * Replacing the private initialized flag with a fresh false one keeps init from being skipped
     * because of an earlier run. The caller owns the returned server and must stop it.
     */
    public static AdServer start() throws Exception {
        AdServer server = new AdServer();
        server.addUnit("banner-1", false, 0);
        server.addUnit("inter-1", false, 0);
        server.addUnit("video-1", true, 0);
        System.setProperty("adtalos.endpoint", server.getEndpoint());
        Field initialized = AdSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, new AtomicBoolean(false));
        AdSdk.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * Records each AdListener call by name.
     */
    static final class Events implements AdListener {
        /**
         * A copy-on-write list lets callbacks on other threads add calls while a test reads or
         * counts them.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void onLoaded() { calls.add("onLoaded"); }
        public void onFailedToLoad(Exception e) { calls.add("onFailedToLoad"); }
        public void onOpened() { calls.add("onOpened"); }
        public void onRendered() { calls.add("onRendered"); }
        public void onClicked() { calls.add("onClicked"); }
        public void onImpressionFailed() { calls.add("onImpressionFailed"); }
        public void onImpressionReceivedError(int statusCode, String message) { calls.add("onImpressionReceivedError"); }
        public void onImpressionFinished() { calls.add("onImpressionFinished"); }
        public void onLeftApplication() { calls.add("onLeftApplication"); }
        public void onClosed() { calls.add("onClosed"); }

        /**
         * Counts exact name matches and gives 0 for a call that never happened.
         */
        int count(String call) {
            int n = 0;
            for (String c : calls) {
                if (c.equals(call)) n++;
            }
            return n;
        }
    }
}
