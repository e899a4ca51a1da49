package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu ad SDK (an ad service): one native ad, named after its placement.
 */
public class NativeResponse {

    private final String pid;

    NativeResponse(String pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return "Ad " + pid;
    }

    public String getDesc() {
        return "Native ad for placement " + pid;
    }

    /**
     * Always empty, unlike the SDK's image URL.
     */
    public String getImageUrl() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public String getBrandName() {
        return "Baidu";
    }

    public String getAdLogoUrl() {
        return "";
    }

    public String getBaiduLogoUrl() {
        return "";
    }

    public boolean isDownloadApp() {
        return false;
    }
}
