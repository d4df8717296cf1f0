package com.xm.sdk.ads.business.statics;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.request.AdRequester;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.bean.StatisticsLog;
import com.xm.sdk.ads.common.config.AdsConfig;

import okhttp3.HttpUrl;

/**
 * Reports to the server what happened to an ad: kind 0 served, 1 shown, 2 clicked, 7 video
 * complete.
 */
public final class AdsStatisticsHelp {
    private AdsStatisticsHelp() {
    }

    public static void report(Ads ad, int kind) {
        if (isBlocked(ad)) {
            return;
        }
        // Only clicks are timed in StatisticsLog. The time is logged before the url check, so a
        // click counts even when nothing is sent.
        if (kind == 2) {
            StatisticsLog.logClick(ad);
        }
        HttpUrl.Builder url = AdRequester.getInstance().serverUrl("report");
        if (CheckUtils.isNull(url)) {
            return;
        }
        // The kind goes as decimal text, e.g. 2 becomes "2".
        url.addQueryParameter("adId", ad.getAdId()).addQueryParameter("kind", "" + kind);
        AdRequester.getInstance().get(null, 0, url.build(), null);
    }

    /**
     * true when nothing may be reported of the ad: it is missing or invalid, or the server's ad
     * switch is off
     */
    public static boolean isBlocked(Ads ad) {
        return Ads.isInvalid(ad) || !AdsConfig.getInstance().isEnabled();
    }
}
