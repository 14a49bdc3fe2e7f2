/*
 * Turns epoch milliseconds into date and time text with SimpleDateFormat in the CHINA locale and
 * the device's default time zone. It also builds player clock text by plain arithmetic and parses
 * date strings back into Date. A fresh SimpleDateFormat is created on each call, so no formatter
 * instance is shared between threads.
 */
package com.nornezo.wasuvideoplayer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间与日期的格式化
 */
public class TimeTools {

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    /**
     * 完整时间串 yyyyMMddHHmmss（如服务器 Date 头转成的 timestamp）
     */
    public static String getDateCompleteStr(long ms) {
        return format("yyyyMMddHHmmss", ms);
    }

    /**
     * 播放器时间文字：不足一小时为 "mm:ss"，否则为 "h:mm:ss"
     */
    public static String stringForTime(long ms) {
        // For example, 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "1:02:05";
        // 125,000 ms gives "02:05".
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * 日期 yyyy-MM-dd
     */
    public static String getDateDayStrs(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    /**
     * 今天加上 days 天后的时间
     */
    public static Date getAddDayDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar carries overflowing days into the next month or year.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 秒级时间戳字符串转 yyyy-MM-dd，非数字时抛出 NumberFormatException
     */
    public static String GetTimeStrFromMimSYMD(String time) {
        long seconds = Long.parseLong(time.trim());
        // Seconds are scaled to milliseconds before formatting; surrounding spaces are trimmed
        // first.
        return getDateDayStrs(seconds * 1000);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 格式的字符串转 Date，都不符合时返回 null
     */
    public static Date converToDate(String time) {
        // The full pattern is tried first because parse(String) accepts a matching prefix and
        // ignores what follows. With the order reversed, "yyyy-MM-dd" would accept a full
        // timestamp and drop its time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    /**
     * 从今天起 days 天的日期标签：第一天为 "今天"，其后为 "MM-dd"
     */
    public static List<String> getTimeList(int days) {
        List<String> list = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        // A days value of 0 or less returns an empty list.
        for (int i = 0; i < days; i++) {
            if (i == 0) {
                list.add("今天");
            } else {
                list.add(format("MM-dd", calendar.getTimeInMillis()));
            }
            // The calendar advances after each label, so label i is i days after today.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * 定长时间 HH:mm，用于与节目单 starttime 按字符串比较
     */
    public static String getTimeStr(long ms) {
        // Zero-padded 24-hour text makes string order match time order within a day, for example
        // "09:30" < "10:00".
        return format("HH:mm", ms);
    }

    /**
     * 只含数字的日期 yyyyMMdd
     */
    public static String getDateLong(long ms) {
        return format("yyyyMMdd", ms);
    }
}
