package com.xm.sdk.ads.common.callback;

import android.app.Activity;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.common.callback.listener.AdEventListener;

/**
 * Hands the reward video screen's events to the listener registered under its key.
 */
public final class RewardAdCallbackManager {
    private static volatile RewardAdCallbackManager instance;

    private RewardAdCallbackManager() {
    }

    /**
     * instance is volatile, so the double check never hands out a half-built manager.
     */
    public static RewardAdCallbackManager getInstance() {
        if (instance == null) {
            synchronized (RewardAdCallbackManager.class) {
                if (instance == null) {
                    instance = new RewardAdCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * The screen could not show the ad: heard as a video error.
     */
    public void onShowFailed(Activity activity, String key) {
        // The activity is not used. The listener hears this only as onVideoError.
        onVideoError(key);
    }

    public void onAdShow(String key) {
        // Each event looks the listener up anew. After unregister, or for an empty or unknown key,
        // events are dropped.
        AdEventListener listener = CallbackRegistry.getInstance().get(key);
        if (!CheckUtils.isNull(listener)) {
            listener.onAdShow();
        }
    }

    public void onAdClicked(String key) {
        AdEventListener listener = CallbackRegistry.getInstance().get(key);
        if (!CheckUtils.isNull(listener)) {
            listener.onAdClicked();
        }
    }

    public void onAdClose(String key) {
        AdEventListener listener = CallbackRegistry.getInstance().get(key);
        if (!CheckUtils.isNull(listener)) {
            listener.onAdClose();
        }
    }

    public void onVideoComplete(String key) {
        AdEventListener listener = CallbackRegistry.getInstance().get(key);
        if (!CheckUtils.isNull(listener)) {
            listener.onVideoComplete();
        }
    }

    public void onVideoError(String key) {
        AdEventListener listener = CallbackRegistry.getInstance().get(key);
        if (!CheckUtils.isNull(listener)) {
            listener.onVideoError();
        }
    }

    public void onRewardVerify(String key, boolean verified, int amount, String name) {
        AdEventListener listener = CallbackRegistry.getInstance().get(key);
        if (!CheckUtils.isNull(listener)) {
            listener.onRewardVerify(verified, amount, name);
        }
    }

    /**
     * The screen is gone: onDownloadExit when it left for a download, else onActivityExit.
     */
    public void onActivityDestroyed(Activity activity, String key, String downloadUrl, String storePath) {
        // Without a listener neither exit callback runs.
        AdEventListener listener = CallbackRegistry.getInstance().get(key);
        if (CheckUtils.isNull(listener)) {
            return;
        }
        // A null or blank url means an ordinary exit. storePath is passed on as given.
        if (CheckUtils.isBlank(downloadUrl)) {
            listener.onActivityExit(activity);
        } else {
            listener.onDownloadExit(activity, downloadUrl, storePath);
        }
    }
}
