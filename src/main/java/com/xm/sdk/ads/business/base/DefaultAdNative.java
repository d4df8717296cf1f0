/*
 * Implements the public WSAdNative interface by forwarding each call to a singleton. Splash ads go
 * to SplashAdLoader, reward video to RewardVideoManager, feed ads to NativeAdLoader and permission
 * requests to AdUtils. The class holds no state, so every instance from create behaves the same.
 */
package com.xm.sdk.ads.business.base;

import android.content.Context;

import com.my.sxg.core_framework.utils.EmptyUtils;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.nativead.NativeAdLoader;
import com.xm.sdk.ads.business.reward.RewardVideoManager;
import com.xm.sdk.ads.business.splash.SplashAdLoader;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;

public class DefaultAdNative implements WSAdNative {

    /**
     * Instances come only from create.
     */
    private DefaultAdNative() {
    }

    public static WSAdNative create() {
        return new DefaultAdNative();
    }

    /**
     * splash ad with a timeout
     */
    @Override
    public void loadSplashAd(final Context context, AdSlot slot,
                             final SplashAdListener callback, final long timeout) {
        SplashAdLoader.getInstance().loadSplashAd(context, slot, callback, timeout);
    }

    @Override
    public void loadSplashAd(Context context, AdSlot slot, SplashAdListener callback) {
        SplashAdLoader.getInstance().loadSplashAd(context, slot, callback);
    }


    /**
     * video ad
     */
    @Override
    public void loadRewardVideoAd(Context context, AdSlot slot, RewardVideoAdListener listener) {
        RewardVideoManager.getInstance().loadRewardVideoAd(context, slot, listener);
    }

    /**
     * feed ad
     */
    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener callback) {
        // Feed ads take no Context; NativeAdLoader uses the context held by WSSdkAds.
        NativeAdLoader.getInstance().loadNativeAd(slot, callback);
    }

    /**
     * request permission
     */
    @Override
    public void requestPermissionIfNecessary(Context context) {
        // A null context stops here; AdUtils repeats this check and also checks the SDK state.
        if (EmptyUtils.isEmpty(context)) {
            return;
        }

        AdUtils.requestPermissions(context);
    }
}
