/*
 * Reads device and app facts from Android services. The app version comes from PackageManager,
 * model and OS from Build, screen size from DisplayMetrics, phone number and IMEI from
 * TelephonyManager, and MAC from WifiManager. The phone number, IMEI and MAC getters turn null
 * into "", and the two telephony getters also turn a SecurityException from a missing permission
 * into "". getInstance shares one instance holding the application context.
 */
package com.nornezo.sdk.devices;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息 (应用版本, 机型, 系统, 分辨率, 手机号, IMEI, MAC)
 */
public class DeviceInfoHelper {
    Context context = null;
    private static DeviceInfoHelper instance = null;

    public DeviceInfoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; later calls ignore their context argument.
     */
    public static synchronized DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoHelper(context);
        }
        return instance;
    }

    /**
     * 应用版本名, 取不到时为 ""
     */
    public String getAppVersion() {
        try {
            // Flags 0 asks for the basic PackageInfo, which already carries versionName; the catch
            // covers the checked exception that getPackageInfo declares.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 机型, 例如 "Mi 6"
     */
    public String getDevice() {
        return Build.MODEL;
    }

    /**
     * 系统, 例如 "Android5.1"
     */
    public String getOS() {
        return "Android" + Build.VERSION.RELEASE;
    }

    /**
     * Metrics are read fresh on each call, so width and height follow the current orientation.
     */
    public int getResolutionWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getResolutionHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * 本机号码, 取不到时为 ""
     */
    public String getPhoneNumber() {
        try {
            // A missing permission (SecurityException) and a null number both end as "".
            return nonNull(getTelephonyManager().getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * IMEI, 取不到时为 ""
     */
    public String getImei() {
        try {
            // Same handling as getPhoneNumber: a null id or a SecurityException gives "".
            return nonNull(getTelephonyManager().getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * WLAN MAC 地址, 取不到时为 ""
     */
    public String getMacAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getConnectionInfo can return null, which is checked before the address is read.
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? "" : nonNull(info.getMacAddress());
    }

    private DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Used by the telephony and Wi-Fi getters so that they return "" instead of null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
