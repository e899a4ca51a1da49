/*
 * Marks an AdPlatConfig as a native placement's settings, with no fields added.
 */
package com.ads.config;

public class NativeAdConfig extends AdPlatConfig {

    public NativeAdConfig(int platId, String adIdVals) {
        super(platId, adIdVals);
    }
}
