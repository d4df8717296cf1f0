package com.xm.sdk.ads.common.util;

import com.xm.sdk.ads.business.base.holder.AdHolder;
import com.xm.sdk.ads.business.base.nativead.AbstractNativeAd;
import com.xm.sdk.ads.common.bean.Ads;

/**
 * Keys of the loaders' indexes: an ad's key is its id, and an entry's key is the key of the ad it
 * was built with.
 */
public final class AdKeys {
    private AdKeys() {
    }

    /**
     * null for a missing or invalid ad
     */
    public static String getAdKey(Ads ad) {
        // Ads.isInvalid also covers null, so ad is only dereferenced when valid.
        return Ads.isInvalid(ad) ? null : ad.getAdId();
    }

    /**
     * Only AdHolder and AbstractNativeAd entries have keys; any other object, or null, gives null.
     */
    public static String getEntryKey(Object entry) {
        if (entry instanceof AdHolder) {
            return ((AdHolder) entry).getKey();
        }
        if (entry instanceof AbstractNativeAd) {
            return ((AbstractNativeAd) entry).getKey();
        }
        return null;
    }
}
