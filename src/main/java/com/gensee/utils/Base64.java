package com.gensee.utils;

/**
 * Standard Base64 (with padding, no line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        if (null == data) {
            return null;
        }
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
