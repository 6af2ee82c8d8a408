/*
 * Tells whether text is a URL by asking com.syvitia.utils.StringUtils.
 */
package com.syvitia.common;

public final class StringUtils {
    public static boolean isUrl(String text) {
        return com.syvitia.utils.StringUtils.isUrl(text);
    }
}
