/*
 * Answers connectivity questions through the ConnectivityManager system service, querying the
 * current state on every call. isNetworkConnected and getAPNType look at the active network only,
 * isWifiConnected looks at the wifi network whether or not it is active, and isNetworkAvailable
 * looks at all networks.
 */
package com.nornezo.wasuvideoplayer.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具（基于 ConnectivityManager）
 */
public class TANetWorkUtil {

    /**
     * 网络类型：wifi、移动数据、无网络
     */
    public enum netType {
        wifi, mobile, noneNet
    }

    private static ConnectivityManager getManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 当前是否有已连接的网络（当前活动网络）
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getManager(context).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * wifi 是否已连接
     */
    public static boolean isWifiConnected(Context context) {
        // Can be true while another network is the active one.
        NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * 是否有任意一个网络处于连接状态
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo[] infos = getManager(context).getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo info : infos) {
                // Any connected network, not only the active one, makes this return true.
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 当前网络类型：无活动网络为 noneNet，wifi 为 wifi，其他为 mobile
     */
    public static netType getAPNType(Context context) {
        NetworkInfo info = getManager(context).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return netType.noneNet;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return netType.wifi;
        }
        // Any connected type other than wifi, ethernet included, is reported as mobile.
        return netType.mobile;
    }
}
