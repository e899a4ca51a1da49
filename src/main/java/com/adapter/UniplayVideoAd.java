/*
 * Adapts a rewarded video SDK's VideoAd singleton to BaseVideoAdapter. startRequestAd takes the
 * app id from the first entry of adIdVals and checks the Activity. It also reads an hour stored in
 * shared preferences under KEY_TIME and refuses requests while the current hour matches it. On the
 * UI thread it initialises the singleton with a listener that maps SDK events to the base
 * notifications, then reports an already cached video or starts a load. A failure message of
 * "4000" stores the current hour instead of reporting failure; any other failure is reported and
 * the SDK download directory is emptied.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.config.AdCallback;
import com.ads.config.VideoAdConfig;
import com.ads.listener.RewardVideoListener2;
import com.ads.util.LogUtil;
import com.weltaria.common.UserApp;
import com.uniplay.adsdk.DownloadService;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;
import com.uniplay.adsdk.utils.Utils;

import java.io.File;
import java.util.Calendar;

public class UniplayVideoAd extends BaseVideoAdapter {
    public final static int ADPLAT_ID = 114;

    private static String TAG = ADPLAT_ID + "------Uniplay Video ";
    // 记录返回4000错误时的小时
    private String KEY_TIME = "key_Time";

    public UniplayVideoAd(Context ctx, VideoAdConfig videoAdConfig, AdCallback baseAdParameter,
                          RewardVideoListener2 listener) {
        super(ctx, videoAdConfig, baseAdParameter, listener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // startTime feeds the elapsed-time logs in the ready path, the failure path and the
        // cached-video path.
        final long startTime = System.currentTimeMillis();
        String appId;
        if (adIds.length >= 1) {
            appId = adIds[0];
            log("广告开始 appid : " + appId);
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
        } else {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String errorHour = UserApp.curApp().getSharePrefParamValue(KEY_TIME, null);
        log(" errorHour : " + errorHour);
        // Example: a "4000" failure at 14:20 stores "14". A request at 14:50 returns false, and
        // one at 15:05 clears the key and continues. The stored value has no date, so hour 14 on a
        // later day is blocked too.
        if (!TextUtils.isEmpty(errorHour)) {
            Calendar calendar = Calendar.getInstance();//获得Calendar实例
            int hour = calendar.get(Calendar.HOUR_OF_DAY); //按24小时制获取
            if (Integer.parseInt(errorHour) == hour) {
                return false;
            } else {
                // Once the hour differs, the stored hour is cleared and this request goes ahead.
                UserApp.curApp().setSharePrefParamValue(KEY_TIME, null);
            }
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new anonymous listener is passed to init on each request; it refers to
                    // this adapter and this request's startTime.
                    VideoAd.getInstance().init(ctx, appId, new VideoAdListener() {
                        @Override
                        public void onVideoAdAdd() {
                            log("请求填充成功");
                        }

                        @Override
                        public void onVideoAdStart() {
                            log("开始播放 ");
                            notifyVideoStarted();
                        }

                        @Override
                        public void onVideoAdReady() {
                            // Ready and fail callbacks are dropped once the base class has flagged
                            // a timeout or the Activity is finishing.
                            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }
                            log("请求成功 " + "耗时 " + (System.currentTimeMillis() - startTime));
                            notifyRequestAdSuccess();
                        }

                        @Override
                        public void onVideoAdFailed(String errMsg) {
                            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }
                            log("请求失败 " + "耗时 " + (System.currentTimeMillis() - startTime));
                            log("请求失败 error " + errMsg);
                            // A "4000" failure sends no failure notification; the stored hour only
                            // blocks later requests during that hour.
                            if ( TextUtils.equals(errMsg,"4000")) {
                                Calendar calendar = Calendar.getInstance();//获得Calendar实例
                                int hour = calendar.get(Calendar.HOUR_OF_DAY); //按24小时制获取
                                log("请求失败 hour " + hour);
                                UserApp.curApp().setSharePrefParamValue(KEY_TIME, String.valueOf(hour));
                            } else {
                                notifyRequestAdFail(errMsg);
                                try{
                                    // Other failures also empty DownloadService.DL_PATH; any
                                    // Throwable from the deletion is caught and logged, so it
                                    // cannot escape the callback.
                                    Utils.deleteDirWihtFile(new File(DownloadService.DL_PATH), false);
                                }catch (Throwable t){
                                    log("on video erro,delete video cache erro.");
                                }
                            }
                        }

                        @Override
                        public void onVideoAdProgress(int curr, int count) {

                        }

                        @Override
                        public void onVideoAdComplete() {
                            log("播放完成 ");
                            // Completion and reward are reported together, the reward with an
                            // empty string, and only from this callback.
                            notifyVideoCompleted();
                            notifyVideoRewarded("");
                        }

                        @Override
                        public void onVideoAdClose() {
                            log("关闭 ");
                            notifyCloseVideoAd();
                        }
                    });
                    // If the singleton still holds a ready video, success is reported at once and
                    // loadVideoAd is not called.
                    if (VideoAd.getInstance().isVideoReady()) {
                        log("请求成功 " + "仍有视频缓存 " + (System.currentTimeMillis() - startTime));
                        notifyRequestAdSuccess();
                    } else {
                        VideoAd.getInstance().loadVideoAd();
                    }
                } catch (Exception e) {
                    log(" e : " + e.getMessage());
                }

            }
        });
        return true;
    }


    @Override
    public void startShowAd() {
        try {
            // Playback goes straight to the singleton without a readiness check; exceptions are
            // logged and not rethrown.
            VideoAd.getInstance().playVideoAd();
        } catch (Exception e) {
            log("startShowAd e : " + e.getMessage());
        }
    }

    /**
     * 广告是否缓存成功
     */
    @Override
    public boolean isLoaded() {
        // Readiness is read from the shared singleton, not from any state this adapter keeps.
        return VideoAd.getInstance().isVideoReady();
    }

    /**
     * 展示广告的activity暂停的时候触发
     */
    @Override
    public void onPause() {

    }

    /**
     * 展示广告的activity恢复的时候触发
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        // The only cleanup is passing null to setVideoAdListener; nothing else is released.
        VideoAd.getInstance().setVideoAdListener(null);
    }

    /**
     * 当请求超时的时候会调用，用来处理超时的情况
     */
    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    private void log(String msg) {
        //广告平台id和名称
        TAG = adPlatConfig.platId + "------Uniplay Video ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public int getDelayBackTime() {
        // A fixed value of 120 is returned, whatever the configuration or the ad's state.
        return 120;
    }

}
