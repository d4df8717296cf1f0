package com.xm.sdk.ads.common.bean;

import android.os.SystemClock;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.common.util.AdKeys;

import java.util.concurrent.ConcurrentHashMap;

/**
 * When each ad's last click report went out. A click of an ad is reported at most once within
 * CLICK_INTERVAL_MS, so a double tap counts once; a missing or invalid ad is never reported.
 */
public final class StatisticsLog {
    public static final long CLICK_INTERVAL_MS = 1000;

    private static final ConcurrentHashMap<String, Long> lastClicks = new ConcurrentHashMap<String, Long>();

    private StatisticsLog() {
    }

    public static boolean canReportClick(Ads ad) {
        if (Ads.isInvalid(ad)) {
            return false;
        }
        // Times are kept per ad key, so different ads never block each other.
        Long last = lastClicks.get(AdKeys.getAdKey(ad));
        // elapsedRealtime is unaffected by clock changes. For example, after a click at 5000, one
        // at 5999 is refused and one at 6000 is allowed.
        return CheckUtils.isNull(last) || Math.abs(SystemClock.elapsedRealtime() - last) >= CLICK_INTERVAL_MS;
    }

    public static void logClick(Ads ad) {
        if (!Ads.isInvalid(ad)) {
            lastClicks.put(AdKeys.getAdKey(ad), SystemClock.elapsedRealtime());
        }
    }
}
