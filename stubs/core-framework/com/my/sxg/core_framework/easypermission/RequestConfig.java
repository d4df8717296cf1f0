/*
 * Stand-in for the maker's base library com.my.sxg.core_framework, which cannot be had:
 * only the members this SDK calls, written from its callers (see README, "Stand-ins").
 */
package com.my.sxg.core_framework.easypermission;

/**
 * Settings of one permission request.
 */
public interface RequestConfig {
    /**
     * The code the request is made with; it comes back in the activity's permission result.
     */
    int getRequestCode();
}
