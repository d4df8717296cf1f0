package com.xm.sdk.ads.business.splash;

import android.content.Context;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.business.base.AdListenerDispatcher;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.business.request.AdRequester;
import com.xm.sdk.ads.common.base.SdkManager;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton loader for splash ads (template type 5); the first usable ad of the slot is handed to
 * the app.
 */
public class SplashAdLoader extends BaseAdLoader {

    private static SplashAdLoader instance;

    private SplashAdLoader() {
    }

    public static SplashAdLoader getInstance() {
        if (instance == null) {
            synchronized (SplashAdLoader.class) {
                if (instance == null) {
                    instance = new SplashAdLoader();
                }
            }
        }
        return instance;
    }

    public void loadSplashAd(Context context, AdSlot slot, WSAdNative.SplashAdListener listener) {
        // A timeout of 0 means no timeout is scheduled.
        loadSplashAd(context, slot, listener, 0);
    }

    /**
     * With a positive timeout (ms), onTimeout() comes when the server has not answered in time; the
     * request is then cancelled and nothing more reaches the listener. An answer in time cancels
     * the timeout.
     */
    public void loadSplashAd(Context context, AdSlot slot, final WSAdNative.SplashAdListener listener, long timeout) {
        if (!canLoad(context, slot, listener)) {
            return;
        }
        // Stored before onLoad, because createAd builds every ad with this adSlot.
        setAdSlot(slot);
        // A new object for each load, so cancel(tag) and cancelTimeout(tag) affect only this load.
        final Object tag = new Object();
        // Whichever of the timeout, the answer or the error comes first sets this flag; the others
        // then return without reaching the listener.
        final AtomicBoolean answered = new AtomicBoolean();
        if (timeout > 0) {
            AdUtils.scheduleTimeout(tag, timeout, new SdkManager.TimeoutCallback() {
                @Override
                public void onTimeout() {
                    if (answered.compareAndSet(false, true)) {
                        // Cancelling makes AdRequester drop the late answer; should one still
                        // arrive, the flag also stops it.
                        AdRequester.getInstance().cancel(tag);
                        if (!CheckUtils.isNull(listener)) {
                            listener.onTimeout();
                        }
                    }
                }
            });
        }
        onLoad(tag, context, new AdListenerDispatcher.LoadCallback<CopyOnWriteArrayList<IWSTemplateAd>>() {
            @Override
            public void onLoaded(CopyOnWriteArrayList<IWSTemplateAd> adList) {
                if (!answered.compareAndSet(false, true)) {
                    return;
                }
                // An answer in time removes the pending timeout.
                SdkManager.getInstance().cancelTimeout(tag);
                if (CheckUtils.isEmpty(adList)) {
                    // An empty list is reported as error -1003003 with an empty message.
                    notifyErrorMessage(listener, -1003003, "");
                } else {
                    // Only the first ad is handed over; any others in the list are ignored.
                    notifyLoaded(listener, adList.get(0));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!answered.compareAndSet(false, true)) {
                    return;
                }
                SdkManager.getInstance().cancelTimeout(tag);
                notifyErrorMessage(listener, code, message);
            }
        });
    }

    @Override
    protected boolean isInvalidAd(Ads ad) {
        return AdUtils.isAdUnusable(ad);
    }

    @Override
    protected AdEntry createAd(Context context, String adKey) {
        // May return null, since SplashAdImpl.create gives null for an unusable ad.
        return SplashAdImpl.create(context, adSlot, adKey);
    }

    @Override
    protected int[] getSupportedTypes() {
        // Sent to the server as types=5.
        return new int[]{5};
    }
}
