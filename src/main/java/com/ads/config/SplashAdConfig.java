/*
 * Marks an AdPlatConfig as a splash placement's settings, with no fields added.
 */
package com.ads.config;

public class SplashAdConfig extends AdPlatConfig {

    public SplashAdConfig(int platId, String adIdVals) {
        super(platId, adIdVals);
    }
}
