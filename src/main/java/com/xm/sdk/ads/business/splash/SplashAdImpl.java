package com.xm.sdk.ads.business.splash;

import android.content.Context;
import android.view.View;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.business.base.AdEntry;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.business.base.holder.AdHolder;
import com.xm.sdk.ads.open.api._native.AdSlot;
import com.xm.sdk.ads.open.api.template.IWSTemplateAd;

/**
 * The splash ad handed to the app: its view is made on first use.
 */
final class SplashAdImpl extends AdHolder<IWSTemplateAd.AdTemplateInteractionListener, IWSTemplateAd>
        implements IWSTemplateAd, AdEntry<IWSTemplateAd> {

    /**
     * Made on the first getAdView(); the listener is kept so it can be given to the view when the
     * view is created.
     */
    private SplashAdView view;
    private AdTemplateInteractionListener listener;

    private SplashAdImpl(Context context, AdSlot adSlot, String key) {
        super(context, adSlot, key);
    }

    /**
     * null when the ad of the key cannot be used
     */
    static SplashAdImpl create(Context context, AdSlot adSlot, String key) {
        SplashAdImpl splashAd = new SplashAdImpl(context, adSlot, key);
        // Returns null for an empty key or an ad the loader no longer holds as usable.
        return splashAd.isUnavailable() ? null : splashAd;
    }

    @Override
    protected boolean isUnavailable() {
        return CheckUtils.isEmpty(key) || AdUtils.isAdUnusable(getLoader().getAdByKey(key));
    }

    @Override
    protected BaseAdLoader getLoader() {
        return SplashAdLoader.getInstance();
    }

    @Override
    public View getAdView() {
        // Built and bound only once. Later calls return the same view, showing the ad as it was on
        // the first call.
        if (CheckUtils.isNull(view)) {
            // The interaction type is 0 when the loader no longer holds the ad.
            view = new SplashAdView(context).setAdSlot(adSlot).setAdId(key).setInteractionType(getInteractionType())
                    .setInteractionListener(listener);
            view.bind(getLoader().getAdByKey(key));
        }
        return view;
    }

    @Override
    public void setAdInteractionListener(AdTemplateInteractionListener listener) {
        // Before getAdView() the listener is only stored; after it, the listener is also passed to
        // the existing view.
        this.listener = listener;
        if (!CheckUtils.isNull(view)) {
            view.setInteractionListener(listener);
        }
    }
}
