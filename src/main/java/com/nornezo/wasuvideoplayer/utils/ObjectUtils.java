/*
 * Copies a list into a new ArrayList and shuffles the copy using Collections.shuffle's default
 * random source.
 */
package com.nornezo.wasuvideoplayer.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 对象/集合工具
 */
public class ObjectUtils {

    /**
     * 返回一个随机排序的新列表，原列表不变
     */
    public static <T> List<T> randomList(List<T> list) {
        List<T> result = new ArrayList<T>(list);
        Collections.shuffle(result);
        return result;
    }
}
