package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;

import com.nornezo.sdk.utils.ScreenUtil;

/**
 * dp 与 px 的换算
 */
public class DensityUtil {

    /**
     * dp 转 px，与 ScreenUtil.dip2px 相同
     */
    public static int dip2px(Context context, float dpValue) {
        return ScreenUtil.dip2px(context, dpValue);
    }
}
