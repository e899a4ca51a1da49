package com.ads.config;

/**
 * The mediation layer's own parameters for an ad request; the adapters only hand it on.
 */
public interface AdCallback {
}
