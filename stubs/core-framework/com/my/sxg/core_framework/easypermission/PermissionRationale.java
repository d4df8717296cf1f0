/*
 * Stand-in for the maker's base library com.my.sxg.core_framework, which cannot be had:
 * only the members this SDK calls, written from its callers (see README, "Stand-ins").
 */
package com.my.sxg.core_framework.easypermission;

import android.content.Context;

/**
 * Shown before permissions are asked for again; the executor asks.
 */
public interface PermissionRationale<T> {
    void showRationale(Context context, T permissions, RequestExecutor executor);
}
