package com.xm.sdk.ads.common.base;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.services.PermanentServices;
import com.xm.sdk.ads.global.WSSdkAds;

/**
 * State of the SDK's start, the start of its background service, and timeouts on the main thread.
 */
public final class SdkManager {

    private static volatile SdkManager instance;
    private volatile boolean initialized;
    private volatile boolean serviceStarted;
    /**
     * Timeouts always run on the main thread, whichever thread schedules them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        // instance is volatile, so another thread never gets a half-built manager from this double
        // check.
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called by WSSdkAds.init.
     */
    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The permission request ended, granted or not: starts the background service.
     */
    public void onPermissionsResult() {
        Application application = WSSdkAds.getInstance().getContext();
        if (CheckUtils.isNull(application)) {
            return;
        }
        // This is set before the start so that onConfigLoaded knows a service is running.
        serviceStarted = true;
        application.startService(new Intent(application, PermanentServices.class));
    }

    /**
     * init's config answer has stored the polling interval: a service started before it starts
     * again, so that it reads the stored values.
     */
    public void onConfigLoaded() {
        // Before the permission result nothing starts; the later start reads the stored values.
        if (serviceStarted) {
            // startService on a running service makes no second one; it sends it another start
            // command.
            onPermissionsResult();
        }
    }

    /**
     * Calls back on the main thread after ms, unless cancelTimeout(tag) comes first.
     */
    public void scheduleTimeout(Object tag, long ms, final TimeoutCallback callback) {
        // The deadline uses uptime, so time in deep sleep does not count. The tag is the token
        // that cancelTimeout removes by.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                callback.onTimeout();
            }
        }, tag, SystemClock.uptimeMillis() + ms);
    }

    public void cancelTimeout(Object tag) {
        // A null tag is ignored, since removeCallbacksAndMessages(null) would drop every pending
        // callback. A timeout scheduled with a null tag can't be cancelled.
        if (!CheckUtils.isNull(tag)) {
            handler.removeCallbacksAndMessages(tag);
        }
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
