package com.xm.sdk.ads.common.bean;

import com.my.sxg.core_framework.utils.CheckUtils;

import org.json.JSONObject;

/**
 * Extra data of an ad: when it expires (ms since the epoch, 0 for never).
 */
public class AdsExtra {
    private long expireAt;

    static AdsExtra fromJson(JSONObject json) {
        if (CheckUtils.isNull(json)) {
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
        AdsExtra extra = CheckUtils.isNull(ad) ? null : ad.getExtra();
        // An expireAt of 0, a missing extra or a null ad never expires. Expiry is inclusive:
        // expireAt 1000 has expired once the wall clock reads 1000. A changed device clock moves
        // it.
        return !CheckUtils.isNull(extra) && extra.expireAt > 0 && extra.expireAt <= System.currentTimeMillis();
    }
}
