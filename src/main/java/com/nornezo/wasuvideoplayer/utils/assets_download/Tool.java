/*
 * Small static helpers for showing and cleaning up downloads: size formatting, file deletion and
 * shortening names for notification titles.
 */
package com.nornezo.wasuvideoplayer.utils.assets_download;

import com.nornezo.wasuvideoplayer.utils.StorageUtil;

import java.io.File;
import java.util.Locale;

/**
 * 下载用的小工具
 */
public class Tool {

    /**
     * 通知标题中文件名的最大长度
     */
    private static final int MAX_FILENAME_LENGTH = 20;

    /**
     * 可读的文件大小（与 StorageUtil.readableFileSize 相同）
     */
    public static String show_human_size(long size) {
        return StorageUtil.readableFileSize(size);
    }

    /**
     * 删除指定路径的文件
     */
    public static boolean delFile(String path) {
        File file = new File(path);
        // Returns false for a directory or a missing path, without deleting anything.
        return file.isFile() && file.delete();
    }

    /**
     * 不足 1MB 显示为 KB，否则显示为 MB，保留两位小数，如 "512.00KB"、"35.27MB"
     */
    public static String bytes2KBOrMB(long bytes) {
        if (bytes < 1024 * 1024) {
            // Locale.US keeps a dot as the decimal separator. Example: 1,048,575 bytes is still
            // below 1 MB, and 1048575/1024 rounds to "1024.00KB".
            return String.format(Locale.US, "%.2fKB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024f));
    }

    /**
     * 通知标题用的文件名：过长时截断并加 "..."
     */
    public static String regenerate_filename(String filename) {
        if (filename == null) {
            return "";
        }
        if (filename.length() > MAX_FILENAME_LENGTH) {
            // Example: a 25-character name becomes its first 20 characters plus "...", while a
            // name of exactly 20 characters is kept as is.
            return filename.substring(0, MAX_FILENAME_LENGTH) + "...";
        }
        return filename;
    }
}
