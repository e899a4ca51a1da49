/*
 * Checks what AdSdk.init leaves behind: the kept application context, the crash handler and the
 * cache folder. It also checks how AdSize turns dp into pixels under a set screen configuration,
 * and how KeyboardResizer changes the content height when the visible window frame shrinks and
 * grows back.
 */
package com.tallara.adtalos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Test
    public void initKeepsTheContextInstallsTheCrashHandlerAndPreparesTheCache() throws Exception {
        Sdk.start().stop();
        assertEquals(RuntimeEnvironment.getApplication(), AdSdk.getAppContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "adtalos").isDirectory());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void sizesInDpBecomePixelsAndFluidTakesTheScreenWidth() throws Exception {
        Sdk.start().stop();
        assertEquals(640, AdSize.BANNER.getWidth());
        assertEquals(100, AdSize.BANNER.getHeight());
        assertEquals(800, AdSize.FLUID.getWidth());
        assertEquals(1, AdSize.FLUID.getHeight());
    }

    /** A content view that sees only the part of the window that the keyboard leaves. */
    static class Content extends android.view.View {
        /**
         * The tests lower and raise this value to make the keyboard appear to cover and uncover
         * the window.
         */
        int visibleBottom = 1000;

        Content(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            outRect.set(0, 0, 500, visibleBottom);
        }
    }

    @Test
    @Config(qualifiers = "w500dp-h1000dp-mdpi")
    public void contentShrinksWhileTheKeyboardShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Content content = new Content(activity);
        activity.setContentView(content);
        // Idling lets the pending layout pass run, so the root view has a real height to read.
        shadowOf(Looper.getMainLooper()).idle();
        int fullHeight = content.getRootView().getHeight();
        assertTrue(fullHeight > 800);
        KeyboardResizer.attach(activity);
        // With the frame ending at 600, the next global layout is expected to size the content to
        // exactly 600; raising it to 900 is expected to count as the keyboard gone and bring back
        // the full height.
        content.visibleBottom = 600;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(600, content.getLayoutParams().height);
        content.visibleBottom = 900;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(fullHeight, content.getLayoutParams().height);
    }
}
