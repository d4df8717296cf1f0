/*
 * Stand-in for the maker's base library com.my.sxg.core_framework, which cannot be had:
 * only the members this SDK calls, written from its callers (see README, "Stand-ins").
 */
package com.my.sxg.core_framework.common.net.callback;

/**
 * Outcome of a request whose data the callee keeps for itself.
 */
public interface RequestCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
