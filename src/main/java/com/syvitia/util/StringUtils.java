/*
 * URL checks, decoding and phone-number normalising, each passed to com.syvitia.utils.StringUtils.
 */
package com.syvitia.util;

public final class StringUtils {
    public static boolean isUrl(String text) {
        return com.syvitia.utils.StringUtils.isUrl(text);
    }

    public static boolean containsUrl(String text) {
        return com.syvitia.utils.StringUtils.containsUrl(text);
    }

    public static String decode(String text) {
        return com.syvitia.utils.StringUtils.decode(text);
    }

    /**
     * formatMobile and normalizePhone are the same call to normalizePhoneNumber; neither adds any
     * formatting of its own.
     */
    public static String formatMobile(String number) {
        return com.syvitia.utils.StringUtils.normalizePhoneNumber(number);
    }

    public static String normalizePhone(String number) {
        return com.syvitia.utils.StringUtils.normalizePhoneNumber(number);
    }
}
