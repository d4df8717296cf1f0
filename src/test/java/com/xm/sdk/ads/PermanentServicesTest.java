package com.xm.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.xm.sdk.ads.business.base.DefaultAdNative;
import com.xm.sdk.ads.business.config.AdControlService;
import com.xm.sdk.ads.business.services.PermanentServices;
import com.xm.sdk.ads.common.utils.PrefsUtils;
import com.xm.sdk.ads.global.WSSdkAds;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.WSNativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder lookups are answered by the shadow below, so no platform geocoding runs.
 */
@Config(shadows = PermanentServicesTest.GeocoderShadow.class)
public class PermanentServicesTest extends SdkTestBase {
    private static final String LAT = "com_xm_sdk_ads_location_position_lat";

    /**
     * The platform's geocoder, answering with the address a test gives.
     */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Volatile because the test thread reads these while the service may write them from
         * another thread.
         */
        static volatile List<Address> addresses = new ArrayList<Address>();
        static volatile int lookups;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Counted so a test can tell whether the service got as far as geocoding.
            lookups++;
            return addresses;
        }
    }

    /**
     * Simulates a current GPS fix at 30.25, 120.16 and a geocoder answer with the given province
     * and the city Hangzhou. Fine location is granted only when permitted.
     */
    private ServiceController<PermanentServices> startService(String province, boolean permitted) throws Exception {
        startSdk("{\"feed\":[" + ad("f1", 1, 2, landing("https://ads.example/f1")) + "]}");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(120.16);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality("Hangzhou");
        GeocoderShadow.addresses = Collections.singletonList(address);
        // Reset on each call, because one test starts the service twice and the shadow's state is
        // static.
        GeocoderShadow.lookups = 0;
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return Robolectric.buildService(PermanentServices.class).create().startCommand(0, 1);
    }

    private long configRequests() {
        return server.requests().stream().filter(r -> r.startsWith("/config")).count();
    }

    @Test
    public void serviceSavesLocationThatGoesWithTheNextAdRequest() throws Exception {
        startService("Zhejiang", true);
        await(() -> !PrefsUtils.getString(app, LAT).isEmpty());
        assertEquals("30.25", PrefsUtils.getString(app, LAT));

        final List<WSNativeAd> loaded = new ArrayList<WSNativeAd>();
        DefaultAdNative.create().loadFeedAd(new AdSlot().setPosId("feed"), new WSAdNative.FeedAdListener() {
            public void onError(int code, String msg) {
            }

            public void onAdLoaded(List<WSNativeAd> ads) {
                loaded.addAll(ads);
            }
        });
        await(() -> !loaded.isEmpty());
        String request = server.requests().stream().filter(r -> r.startsWith("/ads?")).findFirst().get();
        // The saved location rides at the end of the ad request, in the order lat, lng, province,
        // city.
        assertTrue(request, request.endsWith("&lat=30.25&lng=120.16&province=Zhejiang&city=Hangzhou"));
    }

    @Test
    public void noPermissionOrNoProvinceSavesNothing() throws Exception {
        startService("Zhejiang", false);
        // A real sleep followed by idle gives a lookup the chance to happen. Without permission
        // none does.
        Thread.sleep(300);
        idle();
        assertEquals(0, GeocoderShadow.lookups);

        startService("", true);
        await(() -> GeocoderShadow.lookups > 0);
        // The lookup has happened, but an empty province means nothing is saved, so LAT stays
        // empty.
        Thread.sleep(100);
        idle();
        assertEquals("", PrefsUtils.getString(app, LAT));
    }

    @Test
    public void configIsPolledAfterTheRemainingIntervalUntilDestroyed() throws Exception {
        ServiceController<PermanentServices> service = startService("Zhejiang", false);
        Thread.sleep(400);
        // The only config request so far is init's, so the service did not poll at once on start.
        assertEquals(1, configRequests());
        service.destroy();

        PrefsUtils.putString(app, AdControlService.KEY_CONFIG_POLLING, "300");
        // With a 300 ms interval and the last poll 100 ms ago, the next poll is due in about 200
        // ms. The check below allows 150 for slack.
        PrefsUtils.putString(app, AdControlService.KEY_LAST_CONFIG_POLLING, "" + (SystemClock.elapsedRealtime() - 100));
        long start = System.currentTimeMillis();
        service = Robolectric.buildService(PermanentServices.class).create().startCommand(0, 1);
        await(() -> configRequests() == 2);
        assertTrue(System.currentTimeMillis() - start >= 150);
        service.destroy();
        // 500 ms is longer than the interval, so seeing no new request shows that destroy stopped
        // the polling.
        Thread.sleep(500);
        assertEquals(2, configRequests());
    }

    @Test
    public void serviceStartedBeforeInitsConfigAnswerStillPolls() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ServiceController<PermanentServices> service = Robolectric.buildService(PermanentServices.class).create();
        // The answer carries a 300 ms polling interval, which the later timing check relies on.
        startServer("{}", true, 300);
        long start = System.currentTimeMillis();
        WSSdkAds.getInstance().init(app, APP_ID, server.url());
        // This starts the service. Its intent is delivered below, before init's answer is handed
        // over.
        DefaultAdNative.create().requestPermissionIfNecessary(activity);
        // The host starts the service before init's answer is handed over.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        await(() -> !PrefsUtils.getString(app, AdControlService.KEY_LAST_CONFIG_POLLING).isEmpty());

        // A second start must have been issued by now. Delivering it leads to the next poll, no
        // sooner than 300 ms after init.
        Intent again = shadowOf(app).getNextStartedService();
        assertNotNull(again);
        service.withIntent(again).startCommand(0, 2);
        await(() -> configRequests() == 2);
        assertTrue(System.currentTimeMillis() - start >= 300);
        service.destroy();
    }
}
