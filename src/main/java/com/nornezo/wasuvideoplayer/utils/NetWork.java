/*
 * Forwards the network-available and wifi-connected checks to TANetWorkUtil without changing the
 * result.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;

import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

/**
 * 网络检查（与 TANetWorkUtil 相同的判断）
 */
public class NetWork {

    /**
     * 是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        return TANetWorkUtil.isNetworkAvailable(context);
    }

    /**
     * wifi 是否处于连接状态
     */
    public static boolean isWifiActive(Context context) {
        return TANetWorkUtil.isWifiConnected(context);
    }
}
