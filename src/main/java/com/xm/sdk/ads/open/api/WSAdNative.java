package com.xm.sdk.ads.open.api;

import android.content.Context;

import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.WSNativeAd;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;
import com.xm.sdk.ads.open.api.video.reward.WSRewardVideoAd;

import java.util.List;

/**
 * Loads ads for an app; create one with DefaultAdNative.create().
 */
public interface WSAdNative {

    /**
     * splash ad; onTimeout() when none came within timeout ms
     */
    void loadSplashAd(Context context, AdSlot slot, SplashAdListener callback, long timeout);

    void loadSplashAd(Context context, AdSlot slot, SplashAdListener callback);

    void loadRewardVideoAd(Context context, AdSlot slot, RewardVideoAdListener listener);

    /**
     * No Context here, unlike the splash and reward loads.
     */
    void loadFeedAd(AdSlot slot, FeedAdListener callback);

    void requestPermissionIfNecessary(Context context);

    interface SplashAdListener extends IAdListener<IWSTemplateAd> {
        void onTimeout();
    }

    interface RewardVideoAdListener extends IAdListener<WSRewardVideoAd> {
    }

    /**
     * Native loads deliver a list of ads rather than a single one.
     */
    interface NativeAdListener extends IAdListener<List<WSNativeAd>> {
    }

    /**
     * Adds nothing to NativeAdListener; a feed load delivers the same list.
     */
    interface FeedAdListener extends NativeAdListener {
    }
}
