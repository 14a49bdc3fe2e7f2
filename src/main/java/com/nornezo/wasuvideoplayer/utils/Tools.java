/*
 * Helpers for the player and account screens. They pick a bitrate entry, take a video id from a
 * URL, pass the play address through unchanged, read login and VIP state from
 * SharedPreferencesUtils, and turn watch position into a truncated percent with a 95 threshold for
 * finished. Episode sorting is handed to BaseBean.sortEpisodes through a private subclass.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.sdk.models.BaseBean;
import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.sdk.utils.ScreenUtil;

import java.util.List;

/**
 * 应用通用工具
 */
public class Tools {

    /**
     * 播放器清晰度按钮的默认值，也是默认选用的码率
     */
    private static final String DEFAULT_BITRATE = "高清";

    /**
     * 观看进度达到此百分比即算播放完成
     */
    private static final int FINISH_PERCENT = 95;

    /**
     * dp 转 px，与 ScreenUtil.dip2px 相同
     */
    public static int dip2px(Context context, float dpValue) {
        return ScreenUtil.dip2px(context, dpValue);
    }

    /**
     * 从多个码率的播放地址中选出要播放/下载的一个：默认码率（高清）优先，没有则取第一个
     */
    public static PlayUrlInfo getPlayUrl(List<PlayUrlInfo> vods) {
        // The first entry whose bitrate equals the default wins.
        for (PlayUrlInfo info : vods) {
            if (DEFAULT_BITRATE.equals(info.bitrate)) {
                return info;
            }
        }
        // An empty list throws IndexOutOfBoundsException here.
        return vods.get(0);
    }

    /**
     * 地址最后一个 "/" 之后的部分即视频 id，如 ".../relatedVod/id/123" 得 "123"
     */
    public static String getVideoIdFromUrl(String url) {
        if (url == null) {
            return "";
        }
        // With no "/", lastIndexOf gives -1 and the whole string is returned; a trailing "/" gives
        // "".
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 得到播放器实际打开的地址。这里不经 P2P 加速，也不附加其他参数，直接使用服务器给出的播放地址，
     * 因此也没有 P2P 任务的 hash（getVideoHashString 返回空串）。
     *
     * @param playUrl   服务器给出的播放地址
     * @param timestamp 服务器时间（TimeTools.getDateCompleteStr）
     * @param isLive    直播
     * @param isVod     点播
     * @param cid       栏目 cid
     * @param videoId   视频 id
     */
    public static String getPlayUrl(Context context, String playUrl, String timestamp, boolean isLive,
                                    boolean isVod, String cid, String videoId) {
        // The context, timestamp, flags, cid and video id are all ignored.
        return playUrl;
    }

    /**
     * 最近一次 getPlayUrl 建立的 P2P 任务的 hash。getPlayUrl 不建立 P2P 任务，所以总是空串，
     * 播放器据此跳过 Yfnet 的任务控制。
     */
    public static String getVideoHashString() {
        return "";
    }

    /**
     * 是否已登录：保存了用户 id（且不为 "0"）
     */
    public static boolean isLogin() {
        String userId = SharedPreferencesUtils.getInstance().get(SharedPreferencesUtils.USERID_KEY);
        return !TextUtils.isEmpty(userId) && !"0".equals(userId);
    }

    /**
     * 是否为 VIP：VIP 状态为 1 且剩余天数大于 0
     */
    public static boolean isVip() {
        int vipDays = 0;
        int vipStatus = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing value leaves the default 0 and the user counts as non-VIP.
            vipDays = Integer.parseInt(SharedPreferencesUtils.getInstance().get(SharedPreferencesUtils.VIP_DAYS_KEY));
        } catch (NumberFormatException e) {
        }
        try {
            vipStatus = Integer.parseInt(SharedPreferencesUtils.getInstance().get(SharedPreferencesUtils.VIP_STATUS_KEY));
        } catch (NumberFormatException e) {
        }
        return vipDays > 0 && vipStatus == 1;
    }

    /**
     * 观看百分比，时长为 0 时为 0
     */
    private static int present(long duration, long currentTime) {
        if (duration == 0) {
            return 0;
        }
        // Integer division truncates. For example, duration 3,600,000 and position 3,420,000 give
        // 95, which counts as finished, while 3,419,999 gives 94.
        return (int) ((currentTime * 100) / duration);
    }

    /**
     * 是否已播放完成（观看进度达到 95%）
     */
    public static boolean isPlayFinish(long duration, long currentTime) {
        return present(duration, currentTime) >= FINISH_PERCENT;
    }

    /**
     * 观看进度文字："已观看N%"，达到 95% 为 "播放完成"
     */
    public static String playPresent(long duration, long currentTime) {
        int present = present(duration, currentTime);
        if (present < FINISH_PERCENT) {
            return "已观看" + present + "%";
        }
        return "播放完成";
    }

    /**
     * 剧集按集数排序（与 BaseBean 的 sortEpisodes 相同），返回排序后的同一个列表
     */
    public static List<AssetDramaItem> sortDramadatas(List<AssetDramaItem> dramadatas, boolean isAscending) {
        return new EpisodeSorter().sort(dramadatas, isAscending);
    }

    /**
     * A private BaseBean subclass gives the static helper an instance through which to call
     * sortEpisodes.
     */
    private static class EpisodeSorter extends BaseBean {
        List<AssetDramaItem> sort(List<AssetDramaItem> episodes, boolean isAscending) {
            return sortEpisodes(episodes, isAscending);
        }
    }
}
