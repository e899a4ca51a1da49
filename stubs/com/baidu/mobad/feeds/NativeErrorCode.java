package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu ad SDK (an ad service): why a native request failed.
 */
public enum NativeErrorCode {
    LOAD_AD_FAILED
}
