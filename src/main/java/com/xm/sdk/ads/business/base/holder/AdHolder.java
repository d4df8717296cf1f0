package com.xm.sdk.ads.business.base.holder;

import android.content.Context;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.base.BaseAdLoader;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.bean.AdsExtra;
import com.xm.sdk.ads.open.api._native.AdSlot;

/**
 * A loaded ad handed to the app: the slot it was loaded for (adSlot) and the key of its ad in the
 * loader (key).
 */
public abstract class AdHolder<L, Y> {
    protected Context context;
    protected AdSlot adSlot;
    protected String key;

    /**
     * Leaves context, adSlot and key null; a subclass must set them before getInteractionType() or
     * getAdView-style use.
     */
    protected AdHolder() {
    }

    protected AdHolder(Context context, AdSlot adSlot, String key) {
        this.context = context;
        this.adSlot = adSlot;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * true when the ad cannot be used
     */
    protected abstract boolean isUnavailable();

    /**
     * the loader that holds the ad
     */
    protected abstract BaseAdLoader getLoader();

    /**
     * the loaded ad's interaction type, 0 when it is gone
     */
    protected int getInteractionType() {
        // getLoader() must not return null here.
        Ads loaded = getLoader().getAdByKey(key);
        return CheckUtils.isNull(loaded) ? 0 : loaded.getInteractionType();
    }

    /**
     * true when the loader no longer holds the ad or it has expired
     */
    protected boolean checkExpired(BaseAdLoader loader) {
        // Here a null loader is tolerated and counts as expired, as does a key the loader no
        // longer holds.
        Ads loaded = CheckUtils.isNull(loader) ? null : loader.getAdByKey(key);
        return CheckUtils.isNull(loaded) || AdsExtra.isUnusable(loaded);
    }
}
