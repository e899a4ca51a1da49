/*
 * Holds one process-wide BaiduSdkManager and runs the SDK's global setup once. getInstance creates
 * the instance lazily under a class lock. init registers the app id and sets the landing-page
 * action bar theme on its first successful call and returns at once afterwards, so the first appId
 * passed by any adapter is the one used.
 */
package com.adapter;

import android.content.Context;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.d_2;

public class BaiduSdkManager {
    private static BaiduSdkManager instance;

    public static BaiduSdkManager getInstance() {
        if (instance == null) {
            synchronized (BaiduSdkManager.class) {
                if (instance == null) {
                    instance = new BaiduSdkManager();
                }
            }
        }
        return instance;
    }

    private boolean isInit = false;

    /**
     * 初始化
     */
    public void init(Context context, String appId) {
        // isInit is set only after every setup step, so if a step throws, the next call retries
        // the whole setup.
        if (isInit) {
            return;
        }
        d_2.a(context);
        // 初始化方法
        AdView.setAppSid(context, appId);

        AppActivity.setActionBarColorTheme(
                AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);

        isInit = true;
    }

}
