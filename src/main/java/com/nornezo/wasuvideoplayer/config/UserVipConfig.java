/*
 * Decides whether VIP and user-name UI is shown, and rewrites the reported version name, based on
 * the build channel in Constants.wasu_channel.
 */
package com.nornezo.wasuvideoplayer.config;

import com.nornezo.wasuvideoplayer.utils.Constants;

public class UserVipConfig {

    public static boolean isShowVip(String versionName) {
        // Channels 10036 and 10038 also need an exact version-name match; 10045, 10002, 10003 and
        // 10025 pass with any version.
        return (Constants.wasu_channel == 10036 && "3.0.3".equals(versionName))
                || (Constants.wasu_channel == 10038 && "3.0.5".equals(versionName)) || Constants.wasu_channel == 10045
                || Constants.wasu_channel == 10002 || Constants.wasu_channel == 10003
                || Constants.wasu_channel == 10025;
    }

    public static String getVersionName(String versionName) {
        // For example, channel 10025 returns "wdj"; channels not listed return the argument
        // unchanged.
        if (10024 == Constants.wasu_channel) {
            versionName = "mz5";
        } else if (10045 == Constants.wasu_channel) {
            versionName = "xiaolajiaox1";
        } else if (10002 == Constants.wasu_channel) {
            versionName = "yyb";
        } else if (10003 == Constants.wasu_channel || 10025 == Constants.wasu_channel) {
            versionName = "wdj";
        }

        return versionName;
    }

    public static boolean isShowUserName() {
        // Unlike isShowVip, channels 10036 and 10038 qualify here without any version check.
        if (Constants.wasu_channel == 10036 || Constants.wasu_channel == 10038 || Constants.wasu_channel == 10045 || Constants.wasu_channel == 10002 || Constants.wasu_channel == 10025|| Constants.wasu_channel == 10003)
            return true;
        else
            return false;
    }
}
