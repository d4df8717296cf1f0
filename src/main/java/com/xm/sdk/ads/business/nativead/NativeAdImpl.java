package com.xm.sdk.ads.business.nativead;

import android.view.View;
import android.view.ViewGroup;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.business.base.ad_open.params.AdJumpParams;
import com.xm.sdk.ads.business.base.nativead.AbstractNativeAd;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api._native.IWSNativeAd;
import com.xm.sdk.ads.open.api._native.WSNativeAd;

import java.util.List;

/**
 * The native ad NativeAdLoader hands to the app.
 */
final class NativeAdImpl extends AbstractNativeAd<IWSNativeAd.AdInteractionListener, WSNativeAd> implements WSNativeAd {

    NativeAdImpl(AdSlot adSlot, String key, BaseAdLoader loader) {
        super(adSlot, key, loader);
    }

    /**
     * true when the ad cannot be used
     */
    @Override
    protected boolean isUnavailable() {
        // The key is looked up in the NativeAdLoader singleton; an empty key counts as unusable.
        return CheckUtils.isEmpty(key) || AdUtils.isAdUnusable(NativeAdLoader.getInstance().getAdByKey(key));
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        // The entry is this object, held weakly, so the params count as destroyed once the app
        // drops this ad.
        NativeAdRenderer.bindNativeAd(container, clickViews, true, listener,
                new AdJumpParams<String, AdEntry, BaseAdLoader>(adSlot, key, this, NativeAdLoader.getInstance()));
    }
}
