package com.xm.sdk.ads.open.api._native;

public class WSImage {
    /**
     * Only the url; the app loads and sizes the image itself.
     */
    private final String url;

    public WSImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
