/*
 * Hashes text with MD5 after lowercasing it and returns the digest as lowercase hex.
 */
package com.syvitia.im.core.util;

import java.security.MessageDigest;

/**
 * Description: MD5计算工具类
 */

public final class Md5Utils {

    public static String md5(String text) {

        // Lowercasing first makes "ABC" and "abc" hash the same; null input gives null.
        return text == null ? null : digestHex(text.toLowerCase());
    }

    private static String digestHex(String text) {

        if (text == null)
            return null;

        MessageDigest msgDigest = null;
        try {
            // 使用MD5创建安全摘要
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {

            e.printStackTrace();
            // Returns an empty string if no MD5 provider is available.
            return "";
        }

        //将字符转为字节（只保留低 8 位）
        char[] ppwdChars = text.toCharArray();
        byte[] pwdDigest=new byte[ppwdChars.length];
        for (int i = 0; i < ppwdChars.length; i++) {

            pwdDigest[i]= (byte) (ppwdChars[i]);
        }

        byte[] digest=msgDigest.digest(pwdDigest);
        StringBuilder buffer = new StringBuilder();
        int value;

        for(int i=0; i < digest.length; i++)
        {
            value =digest[i];
            // Masking turns a negative byte into 0–255, so byte -1 becomes 255 and prints as "ff".
            value = (value & 0xFF);

            // A single hex digit is padded with a zero, so 10 becomes "0a" and the result always
            // has 32 characters.
            if (value < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(value));
        }

        return buffer.toString();
    }

}
