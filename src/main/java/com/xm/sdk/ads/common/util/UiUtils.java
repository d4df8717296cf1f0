package com.xm.sdk.ads.common.util;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.sdk.ads.global.WSSdkAds;

public final class UiUtils {
    private UiUtils() {
    }

    /**
     * True when the view and its parents are shown in a window and part of it is on screen.
     */
    public static boolean isVisible(View view) {
        if (CheckUtils.isNull(view) || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        // getGlobalVisibleRect is false for a view wholly off screen; the size checks also reject
        // a part of zero width or height.
        return view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
    }

    /**
     * The SDK's text; "" before the SDK is started.
     */
    public static String getString(int resId) {
        Application context = WSSdkAds.getInstance().getContext();
        // Read through the Application kept by WSSdkAds.init.
        return CheckUtils.isNull(context) ? "" : context.getString(resId);
    }
}
