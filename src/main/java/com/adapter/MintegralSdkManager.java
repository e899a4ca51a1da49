/*
 * Initialises the Mintegral SDK once per process and reports whether that succeeded. The Mintegral
 * adapters call getInstance before each request and go on only when isInit is true.
 */
package com.adapter;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import java.util.Map;

import com.ads.util.LogUtil;

public class MintegralSdkManager {
    private static MintegralSdkManager instance=null;
    private  static boolean init=false;

    /**
     * Prepended with no separator, e.g. "bdappid:...".
     */
    public static final String TAG = "bd";

    public  static MintegralSdkManager getInstance(Context context,String appid,String appKey){
        // Once an instance exists, later calls return it and ignore new appid and appKey values. A
        // failed init still stores the instance, so later calls do not retry and isInit stays
        // false.
        if(instance==null && !init){
            instance=new MintegralSdkManager(context,appid,appKey);
        }
        return instance;
    }

    private MintegralSdkManager(Context context, String appid, String appKey){
        initSdk(context,appid,appKey);
    }

    private void initSdk(Context context, String appid, String appKey) {
        try {
            if (!init) {
                log("appid:"+appid);
                MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                Map<String, String> map = sdk.getMTGConfigurationMap(appid, appKey);
                sdk.init(map, context);
                // Set only after sdk.init returns; any exception leaves init false.
                init=true;
                log("SDK初始化成功");
            }
        } catch (Exception e) {
            log("SDK初始化失败："+e.getMessage());
            init=false;
        }
    }

    public boolean isInit(){
        return  init;
    }


    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
