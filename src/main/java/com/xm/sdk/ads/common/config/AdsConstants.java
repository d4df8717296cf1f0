package com.xm.sdk.ads.common.config;

/**
 * Constants only, used wherever an http or https address is built or matched.
 */
public final class AdsConstants {
    public static final String WEB_URL_PREFIX = "http://";
    public static final String SECURE_WEB_URL_PREFIX = "https://";

    private AdsConstants() {
    }
}
