/*
 * Marks an AdPlatConfig as a banner placement's settings, with no fields added.
 */
package com.ads.config;

public class BannerAdConfig extends AdPlatConfig {

    public BannerAdConfig(int platId, String adIdVals) {
        super(platId, adIdVals);
    }
}
