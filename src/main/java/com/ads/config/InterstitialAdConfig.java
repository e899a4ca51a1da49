/*
 * Marks an AdPlatConfig as an interstitial placement's settings, with no fields added.
 */
package com.ads.config;

public class InterstitialAdConfig extends AdPlatConfig {

    public InterstitialAdConfig(int platId, String adIdVals) {
        super(platId, adIdVals);
    }
}
