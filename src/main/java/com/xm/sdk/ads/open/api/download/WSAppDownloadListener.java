package com.xm.sdk.ads.open.api.download;

/**
 * Progress of an ad's app download, on the main thread.
 */
public interface WSAppDownloadListener {
    void onIdle();

    /**
     * totalBytes is -1 when the size is unknown; downloadedBytes grows with each read.
     */
    void onDownloadActive(long downloadedBytes, long totalBytes, String fileName, String appName);

    void onDownloadPaused(long downloadedBytes, long totalBytes, String fileName, String appName);

    void onDownloadFailed(long downloadedBytes, long totalBytes, String fileName, String appName);

    /**
     * totalBytes is the file's size, also for a file fetched before.
     */
    void onDownloadFinished(long totalBytes, String fileName, String appName);
}
