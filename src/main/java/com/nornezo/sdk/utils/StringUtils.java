/*
 * Null-tolerant emptiness check; a whitespace-only string such as " " counts as not empty.
 */
package com.nornezo.sdk.utils;

public class StringUtils {

    /**
     * null 或 长度为0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
