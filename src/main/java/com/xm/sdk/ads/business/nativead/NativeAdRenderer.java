/*
 * Binds a loaded native ad to a caller's ViewGroup through a NativeTemplateView and routes its
 * click and show events. bindNativeAd reuses a template view already inside the container or
 * creates one, then configures it from the AdJumpParams, installs a listener and calls bindAd. The
 * params are checked for validity when binding and again on each click, so a destroyed or
 * mismatched ad stops the binding and the click jump.
 */
package com.xm.sdk.ads.business.nativead;

import android.view.View;
import android.view.ViewGroup;

import com.my.sxg.core_framework.utils.EmptyUtils;
import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.business.base.AdPreconditions;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.business.base.ad_open.AdJumpHelper;
import com.xm.sdk.ads.business.base.ad_open.params.AdJumpParams;
import com.xm.sdk.ads.business.view.base.NativeTemplateView;
import com.xm.sdk.ads.common.base.SdkManager;
import com.xm.sdk.ads.open.api._native.IWSNativeAd;
import com.xm.sdk.ads.open.api._native.WSNativeAd;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;

import java.util.List;

public class NativeAdRenderer {
    public static <T extends IWSNativeAd.AdInteractionListener> void bindNativeAd(final ViewGroup container, List<View> clickViews, final boolean needJump, final T listener, final AdJumpParams<String, AdEntry, BaseAdLoader> params) {
        // A null container throws IllegalArgumentException, while invalid params end the call
        // without any error.
        AdPreconditions.checkNotNull(container, "viewGroup maybe null");
        if (isInvalidNativeAd(params)) {
            return;
        }
        // isInvalidNativeAd has already confirmed that the entry is a WSNativeAd.
        final WSNativeAd ad = (WSNativeAd) params.getEntry();
        // bind native ad
        NativeTemplateView templateView = findTemplateView(container);
        // firstCreate tells bindAd whether the view was just created or reused from the container.
        boolean firstCreate = false;
        if (EmptyUtils.isEmpty(templateView)) {
            firstCreate = true;
            templateView = new NativeTemplateView(container.getContext());
        }
        // The click views are registered as exposure views, and the interaction type comes from
        // the ad entry.
        templateView.setContainer(container).setAdSlot(params.getAdSlot()).setAdId(params.getKey())
                .setInteractionType(ad.getInteractionType())
                .setExposureViews(clickViews);
        templateView.setInteractionListener(new IWSTemplateAd.AdTemplateInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // The caller's listener hears every click, even after the ad has become invalid;
                // only the jump depends on validity.
                if (!EmptyUtils.isEmpty(listener)) {
                    listener.onAdClicked(view);
                }
                if (!isInvalidNativeAd(params)) {
                    // The jump needs needJump and a container. The ad is looked up again by key at
                    // click time, and deep links follow the slot's isSupportDeepLink flag.
                    if (!EmptyUtils.isEmpty(container) && needJump) {
                        AdJumpHelper.handleAdsClick(container.getContext(),
                                params.getLoader().getAdByKey(params.getKey()), params.getAdSlot().isSupportDeepLink());
                    }
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (!EmptyUtils.isEmpty(listener)) {
                    listener.onAdShow(view);
                }
            }
        });
        templateView.bindAd(firstCreate, params);
    }

    private static boolean isInvalidNativeAd(AdJumpParams<String, AdEntry, BaseAdLoader> params) {
        // Checks in order: SDK initialized; params present and not destroyed; slot, key, entry and
        // loader present; key and entry indexed as the same ad; entry a WSNativeAd.
        if (!SdkManager.getInstance().isInitialized()) {
            return true;
        }
        if (EmptyUtils.isEmpty(params) ||
                params.isDestroyed() ||
                EmptyUtils.isEmpty(params.getAdSlot()) ||
                EmptyUtils.isEmpty(params.getKey()) ||
                EmptyUtils.isEmpty(params.getEntry())
                || EmptyUtils.isEmpty(params.getLoader())
        ) {
            return true;
        }
        // isNotSameAd returns true when the key's ad and this entry do not map back to each other,
        // so a mismatch counts as invalid.
        if (params.getLoader().isNotSameAd(params.getLoader().getAdByKey(params.getKey()), params.getEntry())) {
            return true;
        }
        if ((!(params.getEntry() instanceof WSNativeAd))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the template view already added to the container, if any
     */
    private static NativeTemplateView findTemplateView(ViewGroup container) {
        // Only direct children are searched and the first NativeTemplateView found is returned;
        // template views nested deeper are not found.
        for (int index = 0; index < container.getChildCount(); index++) {
            View child = container.getChildAt(index);
            if (child instanceof NativeTemplateView) {
                return (NativeTemplateView) child;
            }
        }
        return null;
    }
}
