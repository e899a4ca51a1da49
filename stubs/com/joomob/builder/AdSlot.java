package com.joomob.builder;

import android.content.Context;

/**
 * Stand-in for the Joomob ad SDK (an ad service): the parameters of an ad request.
 */
public class AdSlot {

    private final String appId;

    private final boolean mute;

    private AdSlot(String appId, boolean mute) {
        this.appId = appId;
        this.mute = mute;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {

        private final String appId;

        private boolean mute = true;

        public Builder(Context context, String appId) {
            this.appId = appId;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(appId, mute);
        }
    }
}
