/*
 * Drives VideoPlayer through the JavaScript interface it registers on its WebView, calling the
 * bridge methods by reflection as page script would. It then checks how the VideoMetadata from the
 * load event changes. The test keeps one metadata reference and sees later events change its
 * fields, so the player is expected to update that same object.
 */
package com.tallara.adtalos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private Object bridge;

    /**
     * Invokes every public method with the given name, and arguments such as 12.5 are boxed to
     * Double for the call. Idling the main looper afterwards runs any work the bridge posted there
     * before the test asserts.
     */
    private void call(String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageEventsUpdateTheMetadata() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        VideoPlayer player = new VideoPlayer(webView);
        final VideoPlayer.VideoMetadata[] loaded = new VideoPlayer.VideoMetadata[1];
        player.setVideoListener(new VideoListener() {
            public void onVideoLoad(VideoPlayer.VideoMetadata metadata) { loaded[0] = metadata; }
            public void onVideoStart() { }
            public void onVideoPlay() { }
            public void onVideoPause() { }
            public void onVideoTimeUpdate(double currentTime, double duration) { }
            public void onVideoEnd() { }
            public void onVideoError() { }
            public void onVideoBreak() { }
            public void onVideoVolumeChange(double volume, boolean muted) { }
        });
        // Robolectric returns the object that VideoPlayer registered under JS_INTERFACE_NAME,
        // which must already be in place after construction.
        bridge = shadowOf(webView).getJavascriptInterface(VideoPlayer.JS_INTERFACE_NAME);
        // Text that is not JSON is expected to be dropped without calling onVideoLoad.
        call("callOnVideoLoad", "not json");
        assertEquals(null, loaded[0]);
        call("callOnVideoLoad", "{\"currentTime\":0,\"duration\":30,\"videoWidth\":640,\"videoHeight\":360,"
                + "\"autoplay\":true,\"muted\":true,\"volume\":0.5}");
        VideoPlayer.VideoMetadata metadata = loaded[0];
        assertEquals(30.0, metadata.getDuration(), 0);
        // After the load the expected status is 1; play turns it to 0 and error to 2, while
        // playState goes to 2 on pause, 1 on play and 3 on end.
        assertEquals(1, metadata.getStatus());

        call("callOnVideoPlay");
        assertEquals(0, metadata.getStatus());
        call("callOnVideoTimeUpdate", 12.5, 30.0);
        assertEquals(12.5, metadata.getCurrentTime(), 0);
        call("callOnVideoPause");
        assertEquals(2, metadata.getPlayState());
        call("callOnVideoPlay");
        assertEquals(1, metadata.getPlayState());
        call("callOnVideoEnd");
        assertEquals(3, metadata.getPlayState());
        call("callOnVideoError");
        assertEquals(2, metadata.getStatus());
    }
}
