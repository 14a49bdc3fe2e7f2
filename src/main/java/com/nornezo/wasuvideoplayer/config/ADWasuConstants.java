/*
 * Builds ad-request URLs and player control settings for each ad slot. getCreativeUrl chooses a
 * base URL from the ad type. For pre-roll, pause and banner slots it also checks whether the
 * category name is the live or weixiu category. It then appends fixed limits and device values
 * read from DeviceInfoHelper. getEnviroments maps the same ad type to a query-style string of
 * flags for the close, countdown, skip, mute and link controls.
 */
package com.nornezo.wasuvideoplayer.config;

import android.content.Context;

import com.nornezo.sdk.devices.DeviceInfoHelper;
import com.nornezo.wasuvideoplayer.WasuDetailPlayerActivity;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.utils.StringUtils;

public class ADWasuConstants {
    public static final String AD_WASU_START_SCREEN_URL = "http://delivery.adserver.example/d/vast/3.0?pos=83";

    public static final String AD_WASU_PLAYER_PRE_VOD_URL = "http://delivery.adserver.example/d/vast/3.0?pos=84&maxc=2";
    public static final String AD_WASU_PLAYER_PRE_LIVE_URL = "http://delivery.adserver.example/d/vast/3.0?pos=85&maxc=2";
    public static final String AD_WASU_PLAYER_PRE_WEIXIU_URL = "http://delivery.adserver.example/d/vast/3.0?pos=86&maxc=2";

    public static final String AD_WASU_PLAYER_PAUSE_VOD_URL = "http://delivery.adserver.example/d/vast/3.0?pos=87";
    /**
     * Has the same value as the pause VOD URL. getCreativeUrl falls back to it for ad types its
     * switch does not handle, such as FINISH.
     */
    public static final String AD_WASU_PLAYER_PAS_URL = "http://delivery.adserver.example/d/vast/3.0?pos=87";
    public static final String AD_WASU_PLAYER_PAUSE_LIVE_URL = "http://delivery.adserver.example/d/vast/3.0?pos=88";
    public static final String AD_WASU_PLAYER_PAUSE_WEIXIU_URL = "http://delivery.adserver.example/d/vast/3.0?pos=93";

    public static final String AD_WASU_PLAYER_BANNER_VOD_URL = "http://delivery.adserver.example/d/vast/3.0?pos=97&maxc=4";
    public static final String AD_WASU_PLAYER_BANNER_LIVE_URL = "http://delivery.adserver.example/d/vast/3.0?pos=107&maxc=4";
    public static final String AD_WASU_PLAYER_BANNER_WEIXIU_URL = "http://delivery.adserver.example/d/vast/3.0?pos=98&maxc=4";

    public static final String AD_VIEW_MODE = "normal";
    public static final int AD_WASU_DESIREDBITRATE = 500;

    public static String getCreativeUrl(CategoryDO ct, WasuDetailPlayerActivity.PLAYER_AD_TYPE adType, Context context, String strrate) {
        String serverUrl = AD_WASU_PLAYER_PAS_URL;
        switch (adType) {
            case PRE:
                // 设置播放前广播
                if (ct != null && "直播".equals(ct.name)) {
                    serverUrl = AD_WASU_PLAYER_PRE_LIVE_URL;
                } else if (ct != null && "微秀".equals(ct.name)) {
                    serverUrl = AD_WASU_PLAYER_PRE_WEIXIU_URL;
                } else {
                    serverUrl = AD_WASU_PLAYER_PRE_VOD_URL;
                }

                break;
            case STARTSCREEN:
                // 设置开屏广告
                serverUrl = AD_WASU_START_SCREEN_URL;
                break;
            case PAUSED:
                // 设置暂停广告
                if (ct != null && "直播".equals(ct.name)) {
                    serverUrl = AD_WASU_PLAYER_PAUSE_LIVE_URL;
                } else if (ct != null && "微秀".equals(ct.name)) {
                    serverUrl = AD_WASU_PLAYER_PAUSE_WEIXIU_URL;
                } else {
                    serverUrl = AD_WASU_PLAYER_PAUSE_VOD_URL;
                }
                break;
            case BANNER:
                // 设置条幅广播
                if (ct != null && "直播".equals(ct.name)) {
                    serverUrl = AD_WASU_PLAYER_BANNER_LIVE_URL;
                } else if (ct != null && "微秀".equals(ct.name)) {
                    serverUrl = AD_WASU_PLAYER_BANNER_WEIXIU_URL;
                } else {
                    serverUrl = AD_WASU_PLAYER_BANNER_VOD_URL;
                }
                break;
            // FINISH and any other unlisted type keep the initial AD_WASU_PLAYER_PAS_URL.
            default:
                break;
        }
        StringBuilder url = new StringBuilder();
        url.append(serverUrl);
        // Every base URL already has a query string, so each added parameter starts with '&'.
        url.append("&maxl=60");
        url.append("&prol=");
        url.append("wasutvapp" + "_" + DeviceInfoHelper.getInstance(context).getAppVersion());
        url.append("&brand=");
        url.append(DeviceInfoHelper.getInstance(context).getDevice());
        url.append("&pay=");
        // pay carries the category's isCharge value, or 0 when no category is given.
        if (ct != null) {
            url.append(ct.isCharge);
        } else {
            url.append(0);
        }
        // strrate is added only when it is non-empty; otherwise the parameter is left out
        // entirely.
        if(!StringUtils.isEmpty(strrate)){
            url.append("&strrate=");
            url.append(strrate);
        }
        url.append("&os=");
        url.append(DeviceInfoHelper.getInstance(context).getOS());
        url.append("&rslt=");
        // Written as width_height, for example 1080_1920.
        url.append(DeviceInfoHelper.getInstance(context).getResolutionWidth() + "_" + DeviceInfoHelper.getInstance(context).getResolutionHeight());
        url.append("&phone=");
        url.append(DeviceInfoHelper.getInstance(context).getPhoneNumber());
        // Removes every space, including those inside device values, so a device "Mi 9" is sent as
        // "Mi9".
        return url.toString().replace(" ", "");
    }

    public static String getEnviroments(WasuDetailPlayerActivity.PLAYER_AD_TYPE adType) {
        // PRE, FINISH and unlisted types return this default; only STARTSCREEN, PAUSED and BANNER
        // change it.
        String h5cmd = "showclose=0&showcountdown=1&showskip=0&showmute=1&showlink=1";
        // A null adType throws NullPointerException here, because switching on a null enum does
        // so.
        switch (adType) {
            case PRE:
                // 设置播放前广播
                h5cmd = "showclose=0&showcountdown=1&showskip=0&showmute=1&showlink=1";
                break;
            case STARTSCREEN:
                // 设置开屏广告
                h5cmd = "showclose=0&showcountdown=1&showskip=0&showmute=0&showlink=0&scaletype=fill";
                break;
            case PAUSED:
                // 设置暂停广告
                h5cmd = "showclose=1&showcountdown=0&showskip=0&showmute=0&showlink=0";
                break;
            case FINISH:
                // 设置片尾广告
                h5cmd = "showclose=0&showcountdown=1&showskip=0&showmute=1&showlink=1";
                break;
            case BANNER:
                // 设置条幅广播
                h5cmd = "showclose=0&showcountdown=0&showskip=0&showmute=0&showlink=0&scaletype=fill";
                break;
        }

        return h5cmd;
    }
}
