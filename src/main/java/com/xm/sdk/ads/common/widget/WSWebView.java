package com.xm.sdk.ads.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WSWebView extends WebView {

    public WSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops the page and leaves a blank one with no history.
     */
    public void clearContent() {
        stopLoading();
        // Loads about:blank before clearHistory, so the blank page is the only entry left.
        loadUrl("about:blank");
        clearHistory();
    }

    /**
     * Takes the view out of its parent and destroys it; it is not to be used after.
     */
    public void release() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Taken out of the view tree first, so no parent holds the WebView once it is destroyed.
        removeAllViews();
        destroy();
    }
}
