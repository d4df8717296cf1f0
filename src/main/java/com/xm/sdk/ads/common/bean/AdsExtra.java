package com.xm.sdk.ads.common.bean;

import org.json.JSONObject;

/**
 * Extra data of an ad: when it expires (ms since the epoch, 0 for never).
 */
public class AdsExtra {
    private long expireAt;

    static AdsExtra fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdsExtra extra = new AdsExtra();
        extra.expireAt = json.optLong("expireAt");
        return extra;
    }

    /**
     * true when the ad has expired
     */
    public static boolean isUnusable(Ads ad) {
        AdsExtra extra = ad == null ? null : ad.getExtra();
        return extra != null && extra.expireAt > 0 && extra.expireAt <= System.currentTimeMillis();
    }
}
