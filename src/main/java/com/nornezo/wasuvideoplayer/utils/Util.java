/*
 * Static helpers: splitting and rewriting names around "_", formatting durations through
 * TimeTools.stringForTime, testing for an installed package by asking PackageManager, and mapping
 * the active connection to a 0–4 code. getNetworkType reads ConnectivityManager's active network,
 * checks the wifi type and then the mobile type, and groups mobile subtypes into 2G, 3G or 4G.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 通用工具：名称文字、时长文字、应用是否安装、网络制式
 */
public class Util {

    /** 无网络或无法识别 */
    private static final int NETWORK_NONE = 0;
    /**
     * These codes are the return values of getNetworkType; callers compare against the numbers
     * 0–4.
     */
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;

    /**
     * 名称中 "_" 之前的部分（标题），没有 "_" 时返回整个名称。例如 "快乐大本营_20150103期" 得 "快乐大本营"
     */
    public static String getTitle(String name) {
        if (name == null) {
            return "";
        }
        int index = name.indexOf("_");
        return index == -1 ? name : name.substring(0, index);
    }

    /**
     * 显示用的名称内容：各段之间的 "_" 换成空格。例如 "快乐大本营_20150103期" 得 "快乐大本营 20150103期"
     */
    public static String getContent(String name) {
        if (name == null) {
            return "";
        }
        // Every "_" is replaced, for example "a_b_c" gives "a b c".
        return name.replace("_", " ");
    }

    /**
     * 毫秒转时长文字：不足一小时为 "mm:ss"，否则为 "h:mm:ss"
     */
    public static String formatDuring(long mss) {
        return TimeTools.stringForTime(mss);
    }

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for the minimum package info; only the absence of the package,
            // signalled by NameNotFoundException, matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 当前网络制式：0 无网络/未知，1 wifi，2 2G，3 3G，4 4G
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Connection types other than wifi and mobile, such as ethernet, report 0, the same as
            // no network.
            return NETWORK_NONE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                // Mobile subtypes not listed, including NETWORK_TYPE_UNKNOWN, also report 0.
                return NETWORK_NONE;
        }
    }
}
