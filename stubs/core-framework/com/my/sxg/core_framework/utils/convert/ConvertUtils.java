/*
 * Stand-in for the maker's base library com.my.sxg.core_framework, which cannot be had:
 * only the members this SDK calls, written from its callers (see README, "Stand-ins").
 */
package com.my.sxg.core_framework.utils.convert;

public final class ConvertUtils {
    private ConvertUtils() {
    }

    /**
     * 0 for null or text that is not a number.
     */
    public static long toLong(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * 0 for null or text that is not a number.
     */
    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0D;
        }
    }
}
