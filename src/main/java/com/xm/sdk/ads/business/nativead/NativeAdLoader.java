package com.xm.sdk.ads.business.nativead;

import android.content.Context;

import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.open.api.IAdListener;
import com.xm.sdk.ads.open.api.WSAdNative;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.WSNativeAd;

/**
 * Loader for native ads, shared as a single instance.
 */
public class NativeAdLoader extends BaseAdLoader {

    @Override
    protected boolean isAdSupported(Ads ad) {
        return true;
    }

    @Override
    protected AdEntry createAd(Context context, String adKey) {
        return buildNativeAd(context, adKey);
    }

    @Override
    protected int[] getSupportedTypes() {
        return null;
    }

    private NativeAdLoader() {
    }

    private static NativeAdLoader instance;

    /**
     * Created lazily on the first call; later calls return the same loader.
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
        // The callback must also implement IAdListener, or this cast throws ClassCastException.
        if (!validateSlot(slot, (IAdListener) callback)) {
            return;
        }
    }

    protected WSNativeAd buildNativeAd(Context context, String adKey) {

        return null;
    }
}
