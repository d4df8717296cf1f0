package com.xm.sdk.ads.common.download.system;

/**
 * A file to fetch: its url and file name (from the url when blank), and for an ad's app the ad key
 * its progress is reported under and the app's name.
 */
public final class SystemFileDownloadConfig {
    private final String url;
    private final String fileName;
    /**
     * adKey and appName stay null unless forAd is called; url and fileName are fixed at create.
     */
    private String adKey;
    private String appName;

    private SystemFileDownloadConfig(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public static SystemFileDownloadConfig create(String url, String fileName) {
        return new SystemFileDownloadConfig(url, fileName);
    }

    /**
     * Sets the ad fields on this same instance and returns it, for chaining after create.
     */
    public SystemFileDownloadConfig forAd(String adKey, String appName) {
        this.adKey = adKey;
        this.appName = appName;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getAppName() {
        return appName;
    }
}
