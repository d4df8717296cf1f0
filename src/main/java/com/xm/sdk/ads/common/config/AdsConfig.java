package com.xm.sdk.ads.common.config;

/**
 * The server's ad switch, on until a config from the server turns it off.
 */
public final class AdsConfig {
    private static volatile AdsConfig instance;
    /**
     * This starts true, so reports go out before any config arrives. volatile makes a change from
     * another thread seen at once.
     */
    private volatile boolean enabled = true;

    private AdsConfig() {
    }

    public static AdsConfig getInstance() {
        if (instance == null) {
            synchronized (AdsConfig.class) {
                if (instance == null) {
                    instance = new AdsConfig();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
