package com.xm.sdk.ads.common.callback.listener;

import android.app.Activity;

/**
 * What an ad's screen tells the ad that it shows.
 */
public interface AdEventListener {
    void onAdShow();

    void onAdClicked();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(boolean verified, int amount, String name);

    void onSkippedVideo();

    void onDownloadExit(Activity activity, String downloadUrl, String storePath);

    /**
     * The screen was destroyed without leaving for a download.
     */
    void onActivityExit(Activity activity);
}
