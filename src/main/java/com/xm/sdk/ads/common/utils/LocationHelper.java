package com.xm.sdk.ads.common.utils;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.my.sxg.core_framework.utils.CheckUtils;

import java.util.List;

/**
 * One location fix with its address, from the platform's LocationManager and Geocoder.
 */
public final class LocationHelper {
    /**
     * volatile, so the double-checked creation in getInstance hands out a fully built instance.
     */
    private static volatile LocationHelper instance;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the newest last known location of the enabled providers, or else waits for one fix of
     * the first of them; then looks its address up on a background thread. Without the location
     * permission or an enabled provider, onLocationFailed.
     */
    public void requestLocation(final Context context, final LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only fine location is checked; coarse permission alone counts as none.
        if (CheckUtils.isNull(manager) || !CheckUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            callback.onLocationFailed();
            return;
        }
        // true: enabled providers only.
        List<String> providers = manager.getProviders(true);
        if (CheckUtils.isEmpty(providers)) {
            callback.onLocationFailed();
            return;
        }
        Location newest = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            // Newest by fix time; a provider with no last known location is skipped.
            if (!CheckUtils.isNull(location) && (CheckUtils.isNull(newest) || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (!CheckUtils.isNull(newest)) {
            lookUpAddress(context, newest, callback);
            return;
        }
        // With no cached fix, asks the first enabled provider for one update on the main looper.
        // There is no timeout: if no fix comes, neither callback method is called.
        manager.requestSingleUpdate(providers.get(0), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lookUpAddress(context, location, callback);
            }
        }, Looper.getMainLooper());
    }

    private void lookUpAddress(final Context context, final Location location, final LocationCallback callback) {
        // Geocoder lookups block, so each runs on a new thread. Both callback methods are
        // therefore called on that thread, not the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // Finding no address still counts as a result, with a null address.
                    if (!CheckUtils.isEmpty(addresses)) {
                        address = addresses.get(0);
                    }
                } catch (Exception e) {
                    // A lookup error drops the location too: onLocationFailed, not a result
                    // without an address.
                    callback.onLocationFailed();
                    return;
                }
                callback.onLocationResult(location, address);
            }
        }, "xm-ads-geocoder").start();
    }

    public interface LocationCallback {
        void onLocationResult(Location location, Address address);

        void onLocationFailed();
    }
}
