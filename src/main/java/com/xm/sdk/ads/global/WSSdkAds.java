package com.xm.sdk.ads.global;

import android.app.Application;
import android.content.Context;

import com.my.sxg.core_framework.common.net.callback.RequestCallback;
import com.xm.sdk.ads.business.base.AdPreconditions;
import com.xm.sdk.ads.business.config.AdControlService;
import com.xm.sdk.ads.common.base.SdkConfig;
import com.xm.sdk.ads.common.base.SdkManager;

import okhttp3.HttpUrl;

/**
 * The SDK's start: an app calls init once, then loads ads through DefaultAdNative.create().
 */
public final class WSSdkAds {

    /**
     * volatile for the double-checked creation in getInstance.
     */
    private static volatile WSSdkAds instance;
    private Application context;
    private String appId;

    private WSSdkAds() {
    }

    public static WSSdkAds getInstance() {
        if (instance == null) {
            synchronized (WSSdkAds.class) {
                if (instance == null) {
                    instance = new WSSdkAds();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the SDK with the app's id and the http(s) address of its ad server, both settings of
     * the app, then fetches the server's config. Throws IllegalArgumentException for a missing
     * value.
     */
    public void init(Context context, String appId, String serverUrl) {
        AdPreconditions.checkNotNull(context, "context maybe null");
        AdPreconditions.checkNotEmpty(appId, "appId maybe empty");
        AdPreconditions.checkNotEmpty(serverUrl, "serverUrl maybe empty");
        // HttpUrl.parse gives null for other schemes and malformed addresses, so those are
        // rejected here.
        AdPreconditions.checkNotNull(HttpUrl.parse(serverUrl), "serverUrl must be an http(s) address");
        // The Application is kept, not the passed context, so an activity given to init is not
        // held.
        this.context = (Application) context.getApplicationContext();
        this.appId = appId;
        // Set before SdkManager.init and loadConfig run.
        SdkConfig.setServerUrl(serverUrl);
        SdkManager.getInstance().init();
        AdControlService.getInstance().loadConfig(new RequestCallback() {
            @Override
            public void onSuccess() {
                SdkManager.getInstance().onConfigLoaded();
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    /**
     * The Application, or null before init.
     */
    public Application getContext() {
        return context;
    }

    /**
     * null before init.
     */
    public String getAppId() {
        return appId;
    }
}
