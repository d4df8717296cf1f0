package com.xm.sdk.ads.common.base;

/**
 * Settings of the SDK.
 */
public final class SdkConfig {
    /**
     * How long (ms) the server's answer to the same ad request is reused.
     */
    public static final long CACHE_DURATION = 30 * 1000L;

    /**
     * The ad server's address, given by the app to WSSdkAds.init.
     */
    private static volatile String serverUrl;

    private SdkConfig() {
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        // serverUrl is volatile, so a url set on one thread is seen by the others without a lock.
        SdkConfig.serverUrl = serverUrl;
    }
}
