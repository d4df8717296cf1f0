package com.xm.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.xm.sdk.ads.business.base.DefaultAdNative;
import com.xm.sdk.ads.business.config.AdControlService;
import com.xm.sdk.ads.business.services.PermanentServices;
import com.xm.sdk.ads.common.base.SdkManager;
import com.xm.sdk.ads.common.config.AdsConfig;
import com.xm.sdk.ads.common.permission.PermissionConfig;
import com.xm.sdk.ads.common.utils.PrefsUtils;
import com.xm.sdk.ads.global.WSSdkAds;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.WSNativeAd;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;
import com.xm.sdk.ads.open.api.video.reward.WSRewardVideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * What init sets up, and what the SDK refuses before it.
 */
public class SdkStartTest extends SdkTestBase {
    /**
     * The four permissions the SDK asks for. Granting all of them still leaves the service being
     * started.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void initStartsSdkAndStoresServerConfig() throws Exception {
        // A disabled config with a 600000 ms polling interval, which is stored as a string.
        startSdk("{}", false, 600000);

        assertTrue(SdkManager.getInstance().isInitialized());
        assertSame(app, WSSdkAds.getInstance().getContext());
        assertFalse(AdsConfig.getInstance().isEnabled());
        assertEquals("600000", PrefsUtils.getString(app, AdControlService.KEY_CONFIG_POLLING));
        // The first request init makes is the config fetch, carrying the app id.
        assertTrue(server.requests().get(0).startsWith("/config?appId=" + APP_ID));
    }

    @Test
    public void permissionRequestStartsServiceWhetherDeniedOrGranted() throws Exception {
        startSdk("{}");
        Activity activity = Robolectric.setupActivity(Activity.class);
        WSAdNative adNative = DefaultAdNative.create();

        adNative.requestPermissionIfNecessary(activity);
        // All four are asked for at once, and the service starts without waiting for an answer.
        assertEquals(PermissionConfig.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertService(shadowOf(app).getNextStartedService());

        // With everything granted, the call still starts the service.
        shadowOf(app).grantPermissions(PERMISSIONS);
        adNative.requestPermissionIfNecessary(activity);
        assertService(shadowOf(app).getNextStartedService());
    }

    private static void assertService(Intent intent) {
        assertEquals(PermanentServices.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Before init, every load fails with -1001000, and nothing is asked for or started.
     */
    @Test
    public void beforeStartEveryLoadFailsAndNoPermissionIsAsked() throws Exception {
        final Events events = new Events();
        WSAdNative adNative = DefaultAdNative.create();
        AdSlot slot = new AdSlot().setPosId("any");
        adNative.loadRewardVideoAd(app, slot, new WSAdNative.RewardVideoAdListener() {
            public void onError(int code, String msg) {
                events.add("reward", code);
            }

            public void onAdLoaded(WSRewardVideoAd ad) {
                events.add("reward loaded");
            }
        });
        adNative.loadFeedAd(slot, new WSAdNative.FeedAdListener() {
            public void onError(int code, String msg) {
                events.add("feed", code);
            }

            public void onAdLoaded(List<WSNativeAd> ads) {
                events.add("feed loaded");
            }
        });
        adNative.loadSplashAd(app, slot, new WSAdNative.SplashAdListener() {
            public void onTimeout() {
                events.add("splash timeout");
            }

            public void onError(int code, String msg) {
                events.add("splash", code);
            }

            public void onAdLoaded(IWSTemplateAd ad) {
                events.add("splash loaded");
            }
        }, 100);
        // 200 ms is past the splash's 100 ms timeout, yet only the error arrives and no timeout
        // does.
        idleFor(200);
        assertEquals("[reward -1001000, feed -1001000, splash -1001000]", events.list.toString());

        Activity activity = Robolectric.setupActivity(Activity.class);
        adNative.requestPermissionIfNecessary(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
