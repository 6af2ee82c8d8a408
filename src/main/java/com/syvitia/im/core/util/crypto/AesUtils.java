/*
 * Converts strings to and from AES ciphertext through native routines: encrypt Base64-encodes the
 * native output, and decrypt Base64-decodes it before native decryption and reads the bytes as
 * UTF-8.
 */
package com.syvitia.im.core.util.crypto;

import android.util.Base64;

import com.syvitia.utils.AppLogger;
import com.syvitia.android.im.jni.JavaCallC;

import java.io.UnsupportedEncodingException;

/**
 * Helper class for encrypt and decrypt by AES, done in native code.
 */
public final class AesUtils {

    public static String encrypt(final String content) {
        // The length passed is the UTF-16 char count, not a UTF-8 byte count.
        return Base64.encodeToString(JavaCallC.AesEncrypt(content, content.length()), Base64.DEFAULT);
    }

    public static String decrypt(final String content) {
        String data = null;
        byte[] keyByte = Base64.decode(content, Base64.DEFAULT);
        byte[] de = JavaCallC.AesDecrypt(keyByte, keyByte.length);
        try {
            data = new String(de, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppLogger.errorLink(e.toString());
        }
        return data;
    }

}
