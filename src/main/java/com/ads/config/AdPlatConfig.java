package com.ads.config;

/**
 * An ad network's settings for one placement, as the mediation layer hands them to an adapter:
 * the network's platform id and its ids, comma separated.
 */
public class AdPlatConfig {

    public int platId;

    /**
     * Several ids in one string; for example, "app,inter-1" holds two.
     */
    public String adIdVals;

    public AdPlatConfig(int platId, String adIdVals) {
        this.platId = platId;
        this.adIdVals = adIdVals;
    }
}
