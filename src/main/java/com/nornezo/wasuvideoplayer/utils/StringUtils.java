/*
 * Two static checks that forward to the SDK's StringUtils.isEmpty and to TextUtils.equals, adding
 * no logic of their own.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或 长度为0
     */
    public static boolean isEmpty(String str) {
        return com.nornezo.sdk.utils.StringUtils.isEmpty(str);
    }

    /**
     * 两个字符串是否相等（两者都为 null 也算相等）
     */
    public static boolean isEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
