package com.xm.sdk.ads.common.utils;

import android.content.Context;

/**
 * The SDK's own SharedPreferences.
 */
public final class PrefsUtils {
    /**
     * Every SDK value shares this one file, separate from the app's own preferences.
     */
    private static final String NAME = "com_xm_sdk_ads_prefs";

    private PrefsUtils() {
    }

    /**
     * "" when nothing is stored under key.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; a getString right after already sees the new
        // value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
