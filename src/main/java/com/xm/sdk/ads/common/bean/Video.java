package com.xm.sdk.ads.common.bean;

import com.my.sxg.core_framework.utils.CheckUtils;

import org.json.JSONObject;

public class Video {
    private String url;
    private String coverUrl;

    static Video fromJson(JSONObject json) {
        if (CheckUtils.isNull(json)) {
            return null;
        }
        Video video = new Video();
        // A missing url or cover stays null; Material.isNotReady tests only the url.
        video.url = json.optString("url", null);
        video.coverUrl = json.optString("coverUrl", null);
        return video;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
