package com.xm.sdk.ads.business.base.ad_open.params;

import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.open.api._native.AdSlot;

/**
 * AdJumpParams with the ad itself.
 */
public class AdJumpInfo<K, E, L> extends AdJumpParams<K, E, L> {
    /**
     * Kept as a strong reference, unlike the entry, which the superclass holds weakly.
     */
    private final Ads ads;

    public AdJumpInfo(AdSlot adSlot, K key, E entry, L loader, Ads ads) {
        super(adSlot, key, entry, loader);
        this.ads = ads;
    }

    public Ads getAds() {
        return ads;
    }
}
