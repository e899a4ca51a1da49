/*
 * Shows an ad for one unit id in a WebView hosted by this layout, and reports rendering,
 * impressions and clicks through adEvents. loadAdWithRefresh stores the unit id and posts
 * requestAd, which asks AdLoader for an ad sized from AdSize or from the WebView. loadCallback
 * keeps the response, or retries failures with a doubling delay, and then calls reloadPage.
 * reloadPage waits until the view is shown, loads the ad's URL or HTML and schedules the next
 * refresh. The WebViewClient sizes the WebView when the page finishes, and a short tap turns the
 * next navigation into a click report.
 */
package com.tallara.adtalos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class View extends RelativeLayout {
    private final AdEvents adEvents = new AdEvents();
    private final WebViewHelper pageHelper = new WebViewHelper();
    private VideoPlayer videoController;
    private WebView webView;
    private FullscreenHelper customViewHelper;
    /**
     * Delay before the next retry after a failed load. It starts at 1 s, doubles after each
     * failure while under 30 s, and goes back to 1 s after a successful load.
     */
    private AtomicInteger retryDelay = new AtomicInteger(1000);
    /**
     * pageFinished holds between page finish and the next page start. contentLoaded is set once
     * the post-finish layout has run and is cleared by reloadPage. impressionSent allows one
     * impression per page load. layoutApplied makes applyLayoutParams run once per size. clicked
     * is set by a short tap and consumed by the next navigation.
     */
    private AtomicBoolean pageFinished = new AtomicBoolean(false), contentLoaded = new AtomicBoolean(false),
            impressionSent = new AtomicBoolean(false), layoutApplied = new AtomicBoolean(false),
            clicked = new AtomicBoolean(false);
    /**
     * shownTime stays 0 until an impression is reported. A click then sends the milliseconds since
     * that impression, or -1 if none was reported.
     */
    private long shownTime = 0, lastTouchDownTime = 0;
    /**
     * loadFailures is reset only by loadAdWithRefresh and by a carousel refresh, not by a
     * successful load.
     */
    private int maxLoadFailures = 5, loadFailures = 0;
    /**
     * Positions of the last press and of the last accepted tap, in WebView pixels, sent as
     * placeholders with the click report.
     */
    private volatile int touchDownX = 0, touchDownY = 0, touchUpX = 0, touchUpY = 0;
    private AdSize size;
    private AdResponse ad;
    private String unitId;
    /**
     * loading is true while a request is in flight and also for the whole refresh interval, so
     * requestAd does nothing until the refresh timer fires.
     */
    private volatile boolean loading = false, loaded = false, autoRefresh = true,
            reloadOnVisible = true, carouselMode = false, animationEnabled = false, destroyed = false;
    private CloseCallback closeListener;
    private final Handler handler = new Handler();
    private final JsBridge jsInterface = new JsBridge();
    private final DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads started by the page go to ComponentInitializer along with the current ad,
            // which may still be null before the first load.
            ComponentInitializer.download(Uri.parse(url), ad);
        }
    };
    private final WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView window) {
            if (closeListener == null || !closeListener.shouldClose()) {
                setVisibility(GONE);
            }
        }

        @Override
        public void onHideCustomView() {
            // A fullscreen element from the page is handed to FullscreenHelper to show and hide.
            customViewHelper.hide();
            super.onHideCustomView();
        }

        @Override
        public void onShowCustomView(final android.view.View view, final CustomViewCallback callback) {
            customViewHelper.show(view, callback);
            super.onShowCustomView(view, callback);
        }
    };
    private final OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(final android.view.View view, final MotionEvent event) {
            final long currentTime = System.currentTimeMillis();
            final long interval = currentTime - lastTouchDownTime;
            // interval is measured from the previous press. On ACTION_UP it is therefore the
            // length of the current press.
            switch (event.getAction()) {
                // Example: a press 250 ms after the previous one returns true, which consumes the
                // event so the WebView never receives it. A press 400 ms later passes through.
                case MotionEvent.ACTION_DOWN:
                    lastTouchDownTime = currentTime;
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();

                    // a second press shortly after the previous one is swallowed
                    return interval < 300;
                case MotionEvent.ACTION_UP:
                    // only a short press counts as a click
                    if (interval < 200) {
                        touchUpX = (int) event.getX();
                        touchUpY = (int) event.getY();
                        // Arms shouldOverrideUrlLoading, so the navigation this tap causes is
                        // treated as an ad click.
                        clicked.set(true);
                        view.performClick();
                    }
                    break;
            }

            return false;
        }
    };
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // Only the first finish after onPageStarted cleared the flag goes on. Later finish
            // calls for the same load return here.
            if (!pageFinished.compareAndSet(false, true))
                return;

            if (webView == null)
                return;

            if (animationEnabled)
                pageHelper.onPageFinished(webView, getContext());

            WebUtils.onPageFinished(webView, ad);
            // The layout work is posted to the handler, so it runs after this callback returns.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (webView == null)
                        return;

                    final ViewGroup.LayoutParams params = webView.getLayoutParams();
                    // A NaN aspect ratio marks a fluid ad: the WebView fills the width and wraps
                    // its height, replacing the 1x1 size set by applyLayoutParams.
                    if (Float.isNaN(size.getAspectRatio())) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        if (!ad.hasViewport()) {
                            // For fixed-ratio ads without their own viewport, injects a viewport
                            // meta tag and sets the body height in vw so the page keeps the ratio.
                            // Example: a ratio of 2.0 gives a body height of 50vw.
                            final String script = "javascript: (function() {"
                                    + "    var meta = document.createElement('meta');"
                                    + "    meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0,"
                                    + "minimum-scale=1.0, user-scalable=0';\n" +
                                    "    meta.name = 'viewport';" +
                                    "    document.getElementsByTagName('head')[0].appendChild(meta);" +
                                    "    document.body.style.height = '" +
                                    (100.0f / size.getAspectRatio())
                                    + "vw';" +
                                    "    document.body.style.position = 'relative';" +
                                    "    document.body.style.margin = 0;" +
                                    "    document.body.style.padding = 0;" +
                                    "    document.body.style.overflow = 'hidden';" +
                                    "})();";

                            webView.loadUrl(script);
                        }

                        // A wrap_content side of this layout is passed on to the WebView,
                        // replacing the size applyLayoutParams worked out for that side.
                        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                    }

                    webView.setLayoutParams(params);
                    // Rendering is reported and the impression timer started once per load;
                    // reloadPage clears contentLoaded for the next one.
                    if (!contentLoaded.compareAndSet(false, true))
                        return;

                    adEvents.notifyRendered();
                    // Set by reloadPage. Only a load requested as visible reports its impression
                    // by itself, one second after rendering.
                    if (reloadOnVisible)
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                reportImpression();
                            }
                        }, 1000);
                }
            });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing the flag lets onPageFinished run again for the new page, and blocks clicks
            // and impressions until that page finishes.
            pageFinished.set(false);
            if (webView == null)
                return;

            if (animationEnabled)
                pageHelper.onPageStarted(webView, getContext());
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The API 23 form of the error callback. The older form below returns early on API 23
            // and up, so each error is reported once.
            adEvents.notifyPageError(error.getErrorCode(), error.getDescription().toString());
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse error) {
            super.onReceivedHttpError(view, request, error);
            adEvents.notifyPageError(error.getStatusCode(), error.getReasonPhrase());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the request rather than loading the page.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // javascript: URLs, navigations before any ad is loaded and navigations not caused by
            // a short tap all get the default handling.
            if (url.toLowerCase().startsWith("javascript:"))
                return super.shouldOverrideUrlLoading(view, url);

            if (ad == null)
                return super.shouldOverrideUrlLoading(view, url);

            // Only the first navigation after a short tap is counted as a click.
            if (!clicked.getAndSet(false))
                return super.shouldOverrideUrlLoading(view, url);

            // A tap before the page has finished and rendered is swallowed: the navigation is
            // blocked and no click is reported.
            if (!pageFinished.get() || !contentLoaded.get())
                return true;

            long showInterval = -1;
            if (shownTime > 0)
                showInterval = System.currentTimeMillis() - shownTime;

            // These placeholder values go to WebUtils.handleClick and, if it accepts the click, to
            // the ad's click report.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("{xy_sdk_width}", Integer.toString(webView.getWidth()));
            data.put("{xy_sdk_height}", Integer.toString(webView.getHeight()));
            data.put("{xy_sdk_click_down_x}", Integer.toString(touchDownX));
            data.put("{xy_sdk_click_down_y}", Integer.toString(touchDownY));
            data.put("{xy_sdk_click_up_x}", Integer.toString(touchUpX));
            data.put("{xy_sdk_click_up_y}", Integer.toString(touchUpY));
            data.put("{xy_sdk_reporting_interval}", Long.toString(showInterval));
            // If WebUtils.handleClick returns false, the navigation is still blocked but no click
            // is reported.
            if (!handleUrlClick(url, data)) {
                return true;
            }
            ad.reportClick(data);
            adEvents.notifyClick();
            // Returning true keeps the WebView from navigating to the clicked URL itself.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                return;

            adEvents.notifyPageError(errorCode, description);
        }
    };
    private LoadCallback loadCallback = new LoadCallback() {

        @Override
        public void onLoaded(AdResponse response, Exception error) {
            // Once destroyed, late responses are dropped.
            if (destroyed)
                return;

            if (error != null) {
                // Cleared first, so the requestAd posted for the retry is not blocked by its own
                // loading flag.
                loading = false;
                adEvents.notifyLoadError(error);
                // Failures 1 to 5 are retried and the sixth reports final failure. Example:
                // retries wait 1, 2, 4, 8 and 16 s. The stored delay then reaches 32 s and stops
                // doubling, because 32000 is not below 30000.
                if (loadFailures++ < maxLoadFailures) {
                    // retry with a growing delay
                    int delay = retryDelay.get();
                    if (delay < 30000)
                        retryDelay.set(delay * 2);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            requestAd();
                        }
                    }, delay);
                } else {
                    adEvents.notifyFailed();
                }
            } else {
                // The ad's resources are cached and preloaded before the page is loaded from them.
                AdUtils.cacheResources(response.getResources());
                AdUtils.preload(response.getPreloads());

                loading = false;
                loaded = true;
                // A tap recorded against the previous ad is dropped, so it cannot count as a click
                // on the new one.
                clicked.set(false);
                ad = response;

                adEvents.notifyLoaded();
                // Reached only when not destroyed, since destroy sets videoController to null.
                videoController.setTracker(response);

                // Only the delay resets here; loadFailures keeps counting across successful loads.
                retryDelay.set(1000);
                // Without auto refresh, the page loads only when showAd calls reloadPage(true).
                if (autoRefresh)
                    reloadPage(reloadOnVisible);
            }
        }
    };

    public View(final Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Reports at most one impression per page load, and only after the page has finished and
     * rendered. It records shownTime for later clicks and sends the WebView size, its on-screen
     * rectangle and whether it is shown.
     */
    public void reportImpression() {
        if (webView == null)
            return;

        if (!pageFinished.get() || !contentLoaded.get())
            return;

        if (!impressionSent.compareAndSet(false, true))
            return;

        shownTime = System.currentTimeMillis();
        Rect rect = new Rect();
        // The rectangle holds the visible part of the WebView in root-view coordinates.
        webView.getGlobalVisibleRect(rect);
        final boolean visible = webView.isShown();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("{xy_sdk_width}", Integer.toString(webView.getWidth()));
        data.put("{xy_sdk_height}", Integer.toString(webView.getHeight()));
        data.put("{xy_sdk_left}", Integer.toString(rect.left));
        data.put("{xy_sdk_right}", Integer.toString(rect.right));
        data.put("{xy_sdk_top}", Integer.toString(rect.top));
        data.put("{xy_sdk_bottom}", Integer.toString(rect.bottom));
        data.put("{xy_sdk_visible}", Boolean.toString(visible));
        ad.reportImpression(data);
        adEvents.notifyImpression();
    }

    public void loadAd(final String unitId) {
        loadAdWithRefresh(unitId, true);
    }

    public void showAd() {
        reloadPage(true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Setting destroyed makes loadCallback ignore late responses. On KitKat and above a detached
     * WebView is destroyed here; an attached one, and any WebView before KitKat, is destroyed
     * later in onDetachedFromWindow.
     */
    public void destroy() {
        destroyed = true;
        if (webView != null) {
            WebUtils.release(webView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow()) {
                webView.destroy();
                webView = null;
            }
        }

        adEvents.setListener(null);
        adEvents.setDefaultCustomListener(null);
        adEvents.release();
        if (videoController != null) {
            videoController.setVideoListener(null);
            videoController = null;
        }

        closeListener = null;
    }

    public void pauseAd() {
        WebUtils.pause(webView);
    }

    public void resumeAd() {
        WebUtils.resume(webView);
    }

    public HeaderCallback getDefaultCustomListener() {
        return adEvents.getDefaultCustomListener();
    }

    public AdListener getListener() {
        return adEvents.getListener();
    }

    public CloseCallback getOnCloseListener() {
        return closeListener;
    }

    public AdSize getSize() {
        return size;
    }

    public String getUnitId() {
        return unitId;
    }

    public VideoPlayer getVideoController() {
        return videoController;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Completes destroy for a WebView that was still attached when destroy ran.
        if (webView != null && destroyed) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onVisibilityChanged(final android.view.View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any change to VISIBLE, of this view or of an ancestor, tries requestAd again, which
        // returns early while loading or loaded.
        if (visibility == android.view.View.VISIBLE)
            requestAd();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            requestAd();
            adEvents.notifyFocusGained();
        }
    }

    public void setAnimationEnabled(boolean enable) {
        animationEnabled = enable;
    }

    public void setCarouselModeEnabled(final boolean enable) {
        carouselMode = enable;
    }

    public void setDefaultCustomListener(final HeaderCallback listener) {
        adEvents.setDefaultCustomListener(listener);
    }

    @Override
    public void setLayerType(final int layerType, final Paint paint) {
        // The layer type is applied to both the WebView and this container.
        if (webView != null)
            webView.setLayerType(layerType, paint);
        super.setLayerType(layerType, paint);
    }

    public void setListener(final AdListener listener) {
        adEvents.setListener(listener);
    }

    public void setOnCloseListener(final CloseCallback callback) {
        closeListener = callback;
    }

    public void setSize(final AdSize size) {
        this.size = size;
        // A new size makes applyLayoutParams work out the WebView size again on its next call.
        layoutApplied.set(false);
    }

    /**
     * Only the first unit id is kept. Later calls return at once, even with a different id, and
     * leave autoRefresh unchanged.
     */
    public void loadAdWithRefresh(final String unitId, final boolean refresh) {
        if (this.unitId != null)
            return;

        if (unitId == null)
            throw new IllegalArgumentException("unitId can't be null");

        this.unitId = unitId;
        autoRefresh = refresh;
        loading = false;
        loaded = false;
        loadFailures = 0;

        // Posted, so the request runs on the handler after this call returns.
        handler.post(new Runnable() {

            @Override
            public void run() {
                requestAd();
            }
        });
    }

    /**
     * Sets the WebView's size once per AdSize. Example: this view wraps its width, its height is
     * 300 and the ratio is 1.5, giving a 450x300 WebView. If the width is match_parent (negative)
     * and the height wraps, a 1080-pixel screen width with ratio 2.0 gives 1080x540.
     */
    private void applyLayoutParams() {
        if (!layoutApplied.compareAndSet(false, true))
            return;

        final ViewGroup.LayoutParams viewParams = getLayoutParams();
        final ViewGroup.LayoutParams params = webView.getLayoutParams();
        // With no layout params, the size falls back to FLUID and the branches below that read
        // viewParams are not reached.
        if (viewParams == null)
            size = AdSize.FLUID;

        if (Float.isNaN(size.getAspectRatio())) {
            // Fluid ads start at 1x1, which requestAd ignores when choosing the request size.
            // onPageFinished later switches them to match_parent by wrap_content.
            params.width = 1;
            params.height = 1;
        } else if (viewParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
                && viewParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = size.getWidth();
            params.height = size.getHeight();
        } else {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            // getRealMetrics, available from API 17, includes the system bars in the screen size;
            // older APIs fall back to getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                display.getRealMetrics(metrics);
            else
                display.getMetrics(metrics);

            // the wrapped dimension is derived from the other one and the aspect ratio
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            if (viewParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = viewParams.height;
                // A negative height means match_parent or wrap_content, so the full screen height
                // stands in for it.
                if (params.height < 0) {
                    params.width = (int) (height * size.getAspectRatio());
                } else {
                    params.width = (int) (params.height * size.getAspectRatio());
                }
            } else if (viewParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.width = viewParams.width;
                if (params.width < 0) {
                    params.height = (int) (width / size.getAspectRatio());
                } else {
                    params.height = (int) (params.width / size.getAspectRatio());
                }
            } else {
                // Neither side wraps, so both sides are copied as they are, match_parent included.
                params.width = viewParams.width;
                params.height = viewParams.height;
            }
        }

        webView.setLayoutParams(params);
    }

    /**
     * Every guard must pass before a request starts. Setting loading blocks duplicate requests
     * until loadCallback runs or the refresh timer fires.
     */
    private void requestAd() {
        if (loading || loaded)
            return;

        if (unitId == null)
            return;

        if (size == null)
            return;

        if (webView == null)
            return;

        loading = true;
        int width = size.getWidth();
        int height = size.getHeight();
        // Fluid ads request the LARGE_BANNER size. Fixed sizes with auto refresh get their layout
        // before the request; the other cases get it in reloadPage.
        if (Float.isNaN(size.getAspectRatio())) {
            width = AdSize.LARGE_BANNER.getWidth();
            height = AdSize.LARGE_BANNER.getHeight();
        } else if (autoRefresh) {
            applyLayoutParams();
        }

        // A WebView already laid out larger than 1x1 requests its real size instead; the 1x1 fluid
        // placeholder is ignored.
        if (webView.getWidth() > 1 && webView.getHeight() > 1) {
            width = webView.getWidth();
            height = webView.getHeight();
        }

        AdLoader.load(unitId, width, height, loadCallback);
    }

    private void reloadPage(final boolean visible) {
        if (!loaded)
            return;

        if (webView == null)
            return;

        // Cleared so clicks and impressions wait until the new page has rendered.
        contentLoaded.set(false);
        if (Float.isNaN(size.getAspectRatio()) || !autoRefresh) {
            applyLayoutParams();
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (webView == null)
                    return;

                // A visible reload checks again every 100 ms for as long as the WebView is not
                // shown.
                if (visible && !webView.isShown()) {
                    // wait until the view is on screen
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            reloadPage(true);
                        }
                    }, 100);

                    return;
                }

                // reloadOnVisible then decides whether onPageFinished schedules the impression
                // report.
                reloadOnVisible = visible;
                impressionSent.set(false);
                shownTime = 0;
                // resumeTimers acts on every WebView in the process, not only this one.
                webView.resumeTimers();
                if (ad.isUrl()) {
                    webView.loadUrl(ad.getUrl());
                } else {
                    // An HTML ad is built by AdUtils.buildHtml and loaded with an about:blank base
                    // URL.
                    webView.loadDataWithBaseURL("about:blank", AdUtils.buildHtml(ad), "text/html", "UTF-8",
                            null);
                }

                scheduleRefresh();
            }
        });
    }

    /**
     * The refresh interval is given in seconds, so 30 becomes a 30000 ms timer. With zero or less
     * no timer is set and loading is left unchanged.
     */
    private void scheduleRefresh() {
        final int interval = ad.getRefreshInterval() * 1000;
        if (interval > 0) {
            // Holding loading true blocks requestAd for the whole interval.
            loading = true;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loading = false;
                    // Outside carousel mode loaded stays true, so requestAd keeps returning early
                    // and no new ad is fetched.
                    if (carouselMode) {
                        loaded = false;
                        loadFailures = 0;
                        requestAd();
                    }
                }
            }, interval);
        }
    }

    private boolean handleUrlClick(final String url, final HashMap<String, String> data) {
        return WebUtils.handleClick(getContext(), adEvents, unitId, ad, url, true, data);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void init(final Context context, final AttributeSet attributeSet) {
        webView = new WebView(context) {

            @Override
            public boolean onTouchEvent(android.view.MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN)
                    onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());

                return super.onTouchEvent(ev);
            }
        };

        videoController = new VideoPlayer(webView);
        customViewHelper = new FullscreenHelper(webView);
        WebUtils.setup(webView);
        WebUtils.configure(webView.getSettings());
        // Page script calls dispatch(type, data) on this object. The calls go to adEvents
        // handlers, such as the "close" handler registered below.
        webView.addJavascriptInterface(jsInterface, WebUtils.JS_INTERFACE_NAME);

        webView.setOnTouchListener(touchListener);
        webView.setDownloadListener(downloadListener);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.View);
        // The WebView starts at 0x0 and gets its real size from applyLayoutParams or
        // onPageFinished.
        addView(webView, new LayoutParams(0, 0));
        adEvents.addHandler("close", new StringCallback() {

            @Override
            public void onResult(final String result) {
                // A "close" event sent by the page through the JS bridge follows the same rule as
                // window.close().
                if (closeListener == null || !closeListener.shouldClose()) {
                    setVisibility(GONE);
                }
            }
        });

        if (typedArray == null)
            return;

        int width, height, size;
        width = typedArray.getInt(R.styleable.View_unit_width, 0);
        height = typedArray.getInt(R.styleable.View_unit_height, 0);
        // Explicit width and height attributes take precedence over unit_size, and only when both
        // are non-zero.
        if (width != 0 && height != 0)
            this.size = new AdSize(width, height);

        unitId = typedArray.getString(R.styleable.View_unit_id);
        if (this.size == null) {
            // A missing or out-of-range unit_size leaves size null, so requestAd does nothing
            // until setSize is called.
            size = typedArray.getInt(R.styleable.View_unit_size, -1);
            switch (size) {
                case 0:
                    this.size = AdSize.BANNER;
                    break;
                case 1:
                    this.size = AdSize.FLUID;
                    break;
                case 2:
                    this.size = AdSize.LARGE_BANNER;
                    break;
                case 3:
                    this.size = AdSize.SMALL_RECTANGLE;
                    break;
                case 4:
                    this.size = AdSize.VIDEO_SIZE;
                    break;
                case 5:
                    this.size = AdSize.FULLSCREEN_4_3;
                    break;
                case 6:
                    this.size = AdSize.SQUARE;
                    break;
                case 7:
                    this.size = AdSize.WIDE;
                    break;
            }
        }

        typedArray.recycle();
    }

    public interface CloseCallback {
        boolean shouldClose();
    }

    private class JsBridge {

        @JavascriptInterface
        public void dispatch(final String type, final String data) {
            adEvents.dispatch(type, data);
        }
    }

    public View(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public View(final Context context, final AttributeSet attributeSet, final int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        init(context, attributeSet);
    }
}
