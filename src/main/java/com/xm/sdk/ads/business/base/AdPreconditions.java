/*
 * Argument checks that throw IllegalArgumentException with the caller's message when a value is
 * null, a text is empty or a context is not an Activity; fail throws unconditionally.
 */
package com.xm.sdk.ads.business.base;

import android.app.Activity;
import android.content.Context;

import com.my.sxg.core_framework.utils.EmptyUtils;

public class AdPreconditions {
    /**
     * Throws only for a real null and does not look at the value's contents, unlike checkNotEmpty.
     */
    public static void checkNotNull(final Object object, String message) {
        if (null == object) {
            throwIllegalArgument(message);
        }
    }

    public static void checkNotEmpty(final String text, String message) {
        if (EmptyUtils.isEmptyText(text)) {
            throwIllegalArgument(message);
        }
    }

    public static void fail(String message) {
        throwIllegalArgument(message);
    }


    /**
     * A null context also fails, since instanceof is false for null.
     */
    public static void checkIsActivity(Context context, String message) {
        if (!(context instanceof Activity)) {
            throwIllegalArgument(message);
        }
    }

    private static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
