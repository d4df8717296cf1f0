/*
 * Stand-in for the maker's base library com.my.sxg.core_framework, which cannot be had:
 * only the members this SDK calls, written from its callers (see README, "Stand-ins").
 */
package com.my.sxg.core_framework.easypermission;

public interface PermissionAction<T> {
    void onAction(T permissions);
}
