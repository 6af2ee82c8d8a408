/*
 * Phone-number check passed to StringUtils.isValidPhoneNumber, with the country code before the
 * number.
 */
package com.syvitia.util;

import com.syvitia.utils.StringUtils;

public final class PhoneUtils {
    public static boolean isValidPhoneNumber(String countryCode, String number) {
        return StringUtils.isValidPhoneNumber(countryCode, number);
    }
}
