/*
 * Stand-in for the maker's base library com.my.sxg.core_framework, which cannot be had:
 * only the members this SDK calls, written from its callers (see README, "Stand-ins").
 */
package com.my.sxg.core_framework.common.net.callback;

import okhttp3.Response;

/**
 * Answer of one request: the parsed data with the server's message, or a failure code and message.
 * The response is null when the answer did not come from the network.
 */
public interface NetCallback<M, T> {
    void onSuccess(T data, M message, Response response);

    void onFailure(M code, M message, Response response, Exception e);
}
