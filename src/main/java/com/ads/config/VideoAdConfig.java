/*
 * Marks an AdPlatConfig as a video placement's settings, with no fields added.
 */
package com.ads.config;

public class VideoAdConfig extends AdPlatConfig {

    public VideoAdConfig(int platId, String adIdVals) {
        super(platId, adIdVals);
    }
}
