package com.joomob.listener;

import com.joomob.activity.BaseActivity;

/**
 * Stand-in for the Joomob ad SDK (an ad service): what a full-screen video reports.
 */
public interface OnFullScreenVideoAdListener {

    void onFullScreenVideoAdReady();

    void onFullScreenVideoAdShow();

    void onFullScreenVideolAdClick(boolean clicked);

    void onFullScreenVideoAdClose(BaseActivity activity);

    void onFullScreenVideoAdFail(String msg);

    void onFullScreenVideoAdComplete();
}
