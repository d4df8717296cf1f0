package com.xm.sdk.ads.common.bean;

import com.my.sxg.core_framework.utils.CheckUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What an ad shows and where a click leads.
 */
public class Material {
    private String title;
    private String description;
    private String source;
    private String iconUrl;
    private ArrayList<Pic> pics;
    private Video video;
    private String landingUrl;
    private String deepLink;
    private String packageName;
    private String downloadUrl;

    static Material fromJson(JSONObject json) {
        if (CheckUtils.isNull(json)) {
            return null;
        }
        Material material = new Material();
        material.title = json.optString("title", null);
        material.description = json.optString("description", null);
        material.source = json.optString("source", null);
        material.iconUrl = json.optString("iconUrl", null);
        // pics stays null when the key is absent, but is an empty list for an empty array.
        JSONArray pics = json.optJSONArray("pics");
        if (!CheckUtils.isNull(pics)) {
            material.pics = new ArrayList<Pic>();
            for (int i = 0; i < pics.length(); i++) {
                // A non-object entry becomes a null Pic, so the list keeps the array's positions.
                material.pics.add(Pic.fromJson(pics.optJSONObject(i)));
            }
        }
        material.video = Video.fromJson(json.optJSONObject("video"));
        material.landingUrl = json.optString("landingUrl", null);
        material.deepLink = json.optString("deepLink", null);
        material.packageName = json.optString("packageName", null);
        material.downloadUrl = json.optString("downloadUrl", null);
        return material;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public ArrayList<Pic> getPics() {
        return pics;
    }

    public Video getVideo() {
        return video;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * true when the ad has no material or its material has no title
     */
    public static boolean isInvalid(Ads ad) {
        // A blank title makes the material invalid, whatever else it holds.
        return CheckUtils.isNull(ad) || CheckUtils.isNull(ad.getMaterial()) || CheckUtils.isBlank(ad.getMaterial().title);
    }

    /**
     * true when the material lacks the target its interaction type opens: the landing url (2),
     * the download url (3) or the deep link (4)
     */
    public static boolean isUnusable(Ads ad) {
        // An invalid material is always unusable.
        if (isInvalid(ad)) {
            return true;
        }
        Material material = ad.getMaterial();
        // Type 1 and unknown types need no target, so they are usable.
        switch (ad.getInteractionType()) {
            case 2:
                return CheckUtils.isBlank(material.landingUrl);
            case 3:
                return CheckUtils.isBlank(material.downloadUrl);
            case 4:
                return CheckUtils.isBlank(material.deepLink);
            default:
                return false;
        }
    }

    /**
     * true when the material has no video to play
     */
    public static boolean isNotReady(Ads ad) {
        // isInvalid runs first, so the getMaterial() calls after it never see a null material.
        return isInvalid(ad) || CheckUtils.isNull(ad.getMaterial().video) || CheckUtils.isBlank(ad.getMaterial().video.getUrl());
    }
}
