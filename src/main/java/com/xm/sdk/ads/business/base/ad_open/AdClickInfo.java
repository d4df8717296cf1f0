/*
 * Gathers the click data of one ad for one slot: its interaction type, image mode, deep link,
 * landing URL, the slot's deep-link flag and the ad itself. Instances come only from create.
 * Create returns null when the slot, its position id, the ad or its material is missing, or when
 * the ad is invalid or unsupported. Callers treat null as a click they must not handle.
 */
package com.xm.sdk.ads.business.base.ad_open;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.business.AdUtils;
import com.xm.sdk.ads.common.bean.Ads;
import com.xm.sdk.ads.common.bean.Material;
import com.xm.sdk.ads.open.api._native.AdSlot;

public final class AdClickInfo {

    private int interactionType;
    private String deepLink;
    private String url;
    private boolean supportDeepLink;
    private Ads ads;
    private int imageMode;

    public int getInteractionType() {
        return interactionType;
    }

    public int getImageMode() {
        return imageMode;
    }

    public String getUrl() {
        return url;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public boolean isSupportDeepLink() {
        return supportDeepLink;
    }

    public Ads getAds() {
        return ads;
    }

    public static AdClickInfo create(AdSlot adSlot, Ads ads) {
        if (CheckUtils.isNull(ads) || CheckUtils.isNull(adSlot) || CheckUtils.isBlank(adSlot.getPosId())) {
            return null;
        }

        if (Ads.isInvalid(ads)) {
            return null;
        }

        Material material = ads.getMaterial();
        if (CheckUtils.isNull(material)) {
            return null;
        }

        int interactionType = ads.getInteractionType();
        int imageMode = ads.getImageMode();
        String deepLink = material.getDeepLink();
        String url = material.getLandingUrl();
        // The ad is rejected if either its interaction type or its image mode is unsupported,
        // whereas AdJumpHelper.handleAdsClick checks only the type.
        if ( AdUtils.isUnsupportedAdType(interactionType) ) {
            return null;
        }
        if ( AdUtils.isUnsupportedTemplateType(imageMode) ) {
            return null;
        }
        AdClickInfo adClickInfo = new AdClickInfo();
        adClickInfo.interactionType = interactionType;
        adClickInfo.imageMode = imageMode;
        adClickInfo.deepLink = deepLink;
        adClickInfo.url = url;
        // The deep-link flag is taken from the slot, not from the ad or its material.
        adClickInfo.supportDeepLink = adSlot.isSupportDeepLink();
        adClickInfo.ads = ads;
        return adClickInfo;
    }


}
