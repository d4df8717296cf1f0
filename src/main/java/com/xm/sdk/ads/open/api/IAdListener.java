package com.xm.sdk.ads.open.api;

/**
 * Result of one ad load: the loaded ad, or an error code (-1001xxx bad request, -1003xxx no usable
 * ad, -1000000 or lower from the server) with its message.
 */
public interface IAdListener<Y> {
    /**
     * The code is negative, in one of the ranges listed above.
     */
    void onError(int code, String msg);

    void onAdLoaded(Y ad);
}
