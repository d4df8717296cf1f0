package com.xm.sdk.ads.common.config;

/**
 * The server's ad switch, on until a config from the server turns it off.
 */
public final class AdsConfig {
    private static final AdsConfig INSTANCE = new AdsConfig();
    private volatile boolean enabled = true;

    private AdsConfig() {
    }

    public static AdsConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
