package com.xm.sdk.ads.business.config;

import android.app.Application;
import android.os.SystemClock;

import com.my.sxg.core_framework.common.net.callback.NetCallback;
import com.my.sxg.core_framework.common.net.callback.RequestCallback;
import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.request.AdRequester;
import com.xm.sdk.ads.common.config.AdsConfig;
import com.xm.sdk.ads.common.utils.PrefsUtils;
import com.xm.sdk.ads.global.WSSdkAds;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Fetches the server's config: the ad switch and how often to fetch it again.
 */
public final class AdControlService {
    /**
     * Polling interval in ms, and SystemClock.elapsedRealtime() of the last fetch; PermanentServices
     * reads both under these names, written there as literals.
     */
    public static final String KEY_CONFIG_POLLING = "com_xm_sdk_ads_time_config_polling";
    public static final String KEY_LAST_CONFIG_POLLING = "com_xm_sdk_ads_time_last_config_polling";

    private static volatile AdControlService instance;

    private AdControlService() {
    }

    /**
     * Double-checked locking; it relies on instance being volatile.
     */
    public static AdControlService getInstance() {
        if (instance == null) {
            synchronized (AdControlService.class) {
                if (instance == null) {
                    instance = new AdControlService();
                }
            }
        }
        return instance;
    }

    /**
     * Sets AdsConfig and stores the polling times from the answer, then tells the callback (may be
     * null), on the main thread.
     */
    public void loadConfig(final RequestCallback callback) {
        final Application context = WSSdkAds.getInstance().getContext();
        HttpUrl.Builder url = AdRequester.getInstance().serverUrl("config");
        // serverUrl gives null until the SDK has a server address, so this also covers calls made
        // before init.
        if (CheckUtils.isNull(context) || CheckUtils.isNull(url)) {
            if (!CheckUtils.isNull(callback)) {
                callback.onFailure("-1001000", "sdk not started");
            }
            return;
        }
        // A null tag and a cache duration of 0 mean the call is never cancelled by tag and every
        // fetch goes to the server.
        AdRequester.getInstance().get(null, 0, url.build(), new NetCallback<String, JSONObject>() {
            @Override
            public void onSuccess(JSONObject config, String message, Response response) {
                // When the answer has no "enabled" field, ads stay on.
                AdsConfig.getInstance().setEnabled(config.optBoolean("enabled", true));
                // A missing pollingInterval is stored as "0". That is still a non-empty value, so
                // readers cannot tell it apart from a real answer by emptiness.
                PrefsUtils.putString(context, KEY_CONFIG_POLLING, "" + config.optLong("pollingInterval"));
                // elapsedRealtime restarts at boot, so the stored time only compares with values
                // from the same boot.
                PrefsUtils.putString(context, KEY_LAST_CONFIG_POLLING, "" + SystemClock.elapsedRealtime());
                if (!CheckUtils.isNull(callback)) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String code, String message, Response response, Exception e) {
                if (!CheckUtils.isNull(callback)) {
                    callback.onFailure(code, message);
                }
            }
        });
    }
}
