package com.xm.sdk.ads.common.widget.prompt.toast;

import android.content.Context;
import android.widget.Toast;

import com.my.sxg.core_framework.utils.CheckUtils;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, String text) {
        if (!CheckUtils.isNull(context)) {
            // The application context, so the toast holds no activity that may finish.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
