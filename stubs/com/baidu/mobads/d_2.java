package com.baidu.mobads;

import android.content.Context;

/**
 * Stand-in for the Baidu ad SDK (an ad service): its set-up step, which keeps the app context.
 */
public class d_2 {

    static Context appContext;

    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }
}
