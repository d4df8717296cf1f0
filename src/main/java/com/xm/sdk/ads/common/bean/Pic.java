package com.xm.sdk.ads.common.bean;

import com.my.sxg.core_framework.utils.CheckUtils;

import org.json.JSONObject;

/**
 * One picture of an ad's material, by url.
 */
public class Pic {
    private String url;

    static Pic fromJson(JSONObject json) {
        if (CheckUtils.isNull(json)) {
            return null;
        }
        Pic pic = new Pic();
        // A missing url stays null, so callers check it before loading.
        pic.url = json.optString("url", null);
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
