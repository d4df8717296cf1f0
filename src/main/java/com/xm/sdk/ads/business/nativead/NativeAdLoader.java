/*
 * Singleton loader for feed ads built on BaseAdLoader. It drops ads that AdUtils.isAdUnusable
 * rejects, builds one NativeAdImpl per remaining ad key and reports the list to a
 * NativeAdListener. Each loadNativeAd call replaces the shared adSlot, which is checked once
 * against the listener here and again against the internal callback in onLoad. Loading uses the
 * context held by WSSdkAds.
 */
package com.xm.sdk.ads.business.nativead;

import android.content.Context;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.business.base.AdListenerDispatcher;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.WSNativeAd;
import com.xm.sdk.ads.global.WSSdkAds;

import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdLoader extends BaseAdLoader {

    @Override
    protected boolean isInvalidAd(Ads ad) {
        // Adds Material.isUnusable and AdsExtra.isUnusable to the support checks.
        return AdUtils.isAdUnusable(ad);
    }

    @Override
    protected AdEntry createAd(Context context, String adKey) {
        return buildNativeAd(context, adKey);
    }

    @Override
    protected int[] getSupportedTypes() {
        // Passes null as the supported types of each request.
        return null;
    }

    private NativeAdLoader() {
    }

    private static NativeAdLoader instance;

    /**
     * Created on first use with the same double-checked pattern as DownloadListenerRegistry.
     */
    public static NativeAdLoader getInstance() {
        if (instance == null) {
            synchronized (NativeAdLoader.class) {
                if (instance == null) {
                    instance = new NativeAdLoader();
                }
            }
        }
        return instance;
    }

    public void loadNativeAd(AdSlot slot, WSAdNative.NativeAdListener callback) {
        // Slot problems reach the listener directly, before any request, with codes -1001000 to
        // -1001003.
        if (!validateSlot(slot, callback)) {
            return;
        }
        // The slot must be set before loading, because buildNativeAd reads the adSlot field.
        setAdSlot(slot);
        // Translates the internal result into listener calls; codes were already clamped by
        // dispatchErrorMessage and pass unchanged through notifyErrorMessage.
        loadAds(WSSdkAds.getInstance().getContext(), new AdListenerDispatcher.LoadCallback<CopyOnWriteArrayList<WSNativeAd>>() {
            @Override
            public void onLoaded(CopyOnWriteArrayList<WSNativeAd> adList) {
                // An empty list, which dispatchSuccess already turns into an error, is checked
                // again here and reported as -1003003.
                if (CheckUtils.isEmpty(adList)) {
                    notifyErrorMessage(callback, -1003003, "");
                } else {
                    notifyLoaded(callback, adList);
                }
            }

            @Override
            public void onError(int code, String message) {
                notifyErrorMessage(callback, code, message);
            }
        });
    }

    protected WSNativeAd buildNativeAd(Context context, String adKey) {
        if (CheckUtils.isEmpty(adKey)) {
            return null;
        }
        // Each entry receives the current slot, its ad key and this loader.
        return new NativeAdImpl(adSlot, adKey, this);
    }
}
