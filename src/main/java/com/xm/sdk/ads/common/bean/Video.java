package com.xm.sdk.ads.common.bean;

import org.json.JSONObject;

public class Video {
    private String url;
    private String coverUrl;

    static Video fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Video video = new Video();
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
