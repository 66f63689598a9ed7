package com.gensee.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return null == s || s.length() == 0;
    }

    /**
     * UTF-8 form encoding; null gives "".
     */
    public static String urlEncode(String s) {
        if (null == s) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Hex digits (two per byte) decoded as UTF-8 text, e.g. "414243" gives "ABC".
     */
    public static String hexStr2Str(String hexStr) {
        if (isEmpty(hexStr)) {
            return "";
        }
        int len = hexStr.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /**
     * The text before the first split, e.g. ("host:8080", ":") gives "host". Text without the
     * split is returned whole.
     */
    public static String getFirstSpitRet(String s, String split) {
        if (null == s || null == split) {
            return s;
        }
        int index = s.indexOf(split);
        return index < 0 ? s : s.substring(0, index);
    }
}
