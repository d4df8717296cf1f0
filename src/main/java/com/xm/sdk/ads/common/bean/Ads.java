package com.xm.sdk.ads.common.bean;

import com.my.sxg.core_framework.utils.CheckUtils;

import org.json.JSONObject;

/**
 * One ad of the server: its types, how a click acts (interaction type 1 none, 2 web page,
 * 3 download, 4 deep link), its material and its extra.
 */
public class Ads {
    private String adId;
    private int adType;
    private int templateType;
    private int interactionType;
    private int imageMode;
    private boolean openLanding;
    private boolean skipLanding;
    private AdsExtra extra;
    private Material material;

    public static Ads fromJson(JSONObject json) {
        // A null json gives null, not an empty ad.
        if (CheckUtils.isNull(json)) {
            return null;
        }
        Ads ads = new Ads();
        // A missing id stays null, and isInvalid treats that as invalid.
        ads.adId = json.optString("adId", null);
        // Missing numbers read as 0 and missing flags as false. Interaction type 0 matches no case
        // in Material.isUnusable.
        ads.adType = json.optInt("adType");
        ads.templateType = json.optInt("templateType");
        ads.interactionType = json.optInt("interactionType");
        ads.imageMode = json.optInt("imageMode");
        ads.openLanding = json.optBoolean("openLanding");
        ads.skipLanding = json.optBoolean("skipLanding");
        // extra and material are null when absent, so callers must check them.
        ads.extra = AdsExtra.fromJson(json.optJSONObject("extra"));
        ads.material = Material.fromJson(json.optJSONObject("material"));
        return ads;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public int getTemplateType() {
        return templateType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public int getImageMode() {
        return imageMode;
    }

    public boolean isOpenLanding() {
        return openLanding;
    }

    public AdsExtra getExtra() {
        return extra;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * true when the ad is missing or has no id
     */
    public static boolean isInvalid(Ads ads) {
        return CheckUtils.isNull(ads) || CheckUtils.isBlank(ads.adId);
    }

    /**
     * true when a download ad must not open its landing page
     */
    public static boolean skipLanding(Ads ads) {
        // A null ad never skips.
        return !CheckUtils.isNull(ads) && ads.skipLanding;
    }
}
