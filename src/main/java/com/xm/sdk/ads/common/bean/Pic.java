package com.xm.sdk.ads.common.bean;

import org.json.JSONObject;

public class Pic {
    private String url;

    static Pic fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Pic pic = new Pic();
        pic.url = json.optString("url", null);
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
