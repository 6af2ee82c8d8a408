/*
 * Produces hex MD5 digests of byte arrays and strings, plus small numeric and boolean conversion
 * helpers. The methods are independent of each other and keep no state.
 */
package com.syvitia.utils;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    public static String md5Bytes(byte[] data) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte b[] = md.digest(data);
            int i;

            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so adding 256 maps -1 to 255 ("ff"). Values below 16 get
                // a leading zero, giving 32 lowercase hex characters. The result is "" if MD5 is
                // unavailable.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    result += "0";
                result += Integer.toString(i, 16);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String md5LowerString(String aString) {
        String result = null;
        if (null != aString) {
            // Lowercases the input with the default locale before hashing, so "ABC" and "abc" give
            // the same digest.
            result = md5String(aString.toLowerCase());
        }
        return result;
    }

    public static String md5String(String aString) {
        if (null == aString) {
            return null;
        }
        MessageDigest instance;
        String result = "";
        try {
            instance = MessageDigest.getInstance("MD5");
            // Encodes as UTF-8 explicitly so the digest does not depend on the platform charset.
            byte[] bytes1 = instance.digest(aString.getBytes(Charset.forName("UTF-8")));
            int value = 0;
            StringBuilder buf;
            buf = new StringBuilder();
            for (int offset = 0; offset < bytes1.length; offset++) {
                value = bytes1[offset] & 0xFF;
                if (value < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(value));
            }
            result = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static double roundTo2(double origin) {
        double round = 0.0;
        if (0.0 != origin) {
            // new BigDecimal(double) takes the exact binary value, so 2.675, which is stored
            // slightly below that, rounds to 2.67.
            BigDecimal decimal = new BigDecimal(origin);
            round = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入保留2位小数
        }
        return round;
    }

    public static long toLong(Object o) {
        long x = -1;
        try {
            // Parses the string form of o. Null, non-numeric text and out-of-range values all
            // return -1, which cannot be told apart from a real -1.
            x = Long.valueOf(String.valueOf(o));
        } catch (Exception e) {
        }
        return x;
    }


    public static boolean booleanValueOrFalse(Boolean b) {
        if (null == b) {
            return false;
        }
        return b.booleanValue();
    }

    public static boolean hasFlag(long flag, long mask) {
        // True if any bit of mask is also set in flag: flag 6 with mask 4 gives true, and mask 0
        // always gives false.
        return (flag & mask) != 0;
    }
}
