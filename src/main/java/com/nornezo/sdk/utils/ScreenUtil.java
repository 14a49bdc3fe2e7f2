/*
 * Converts between pixels and dp using the display density, and between pixels and sp using a
 * caller-supplied font scale, rounding by adding 0.5 before truncating to int.
 */
package com.nornezo.sdk.utils;

import android.content.Context;

public class ScreenUtil {

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.75, 100 px gives 36.36 + 0.5 = 36.86, which truncates to 36.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2sp(float pxValue, float fontScale) {
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue, float fontScale) {
        return (int) (spValue * fontScale + 0.5f);
    }
}
