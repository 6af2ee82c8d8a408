/*
 * URL and phone-number checks, each passed unchanged to com.syvitia.utils.StringUtils, which
 * decides what counts as a URL or a valid number.
 */
package com.syvitia.logging;

public final class StringUtils {
    public static boolean isUrl(String text) {
        return com.syvitia.utils.StringUtils.isUrl(text);
    }

    public static boolean isValidUrl(String url) {
        return com.syvitia.utils.StringUtils.isValidUrl(url);
    }

    public static boolean containsUrl(String text) {
        return com.syvitia.utils.StringUtils.containsUrl(text);
    }

    public static String extractUrl(String text) {
        return com.syvitia.utils.StringUtils.extractUrl(text);
    }

    /**
     * Country code comes first, then the number, the order in which
     * utils.StringUtils.isValidPhoneNumber takes them.
     */
    public static boolean isPhoneNumberValid(String countryCode, String number) {
        return com.syvitia.utils.StringUtils.isValidPhoneNumber(countryCode, number);
    }
}
