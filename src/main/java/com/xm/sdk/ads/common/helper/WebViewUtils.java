package com.xm.sdk.ads.common.helper;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.my.sxg.core_framework.utils.CheckUtils;

public final class WebViewUtils {
    private WebViewUtils() {
    }

    /**
     * Settings for an ad's landing page: scripts and DOM storage on, page fitted to the screen.
     */
    public static void configure(WebView webView) {
        // A null view is ignored.
        if (CheckUtils.isNull(webView)) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width and zooms out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
