/*
 * Stand-in for the maker's base library com.my.sxg.core_framework, which cannot be had:
 * only the members this SDK calls, written from its callers (see README, "Stand-ins").
 */
package com.my.sxg.core_framework.app;

import android.content.Context;

public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /**
     * The app's own folder name in shared storage: its package name.
     */
    public String getFolderName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
