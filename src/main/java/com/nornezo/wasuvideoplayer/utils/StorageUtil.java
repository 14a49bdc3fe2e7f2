/*
 * Reports external storage sizes in three forms: whole MB counts, two-decimal GB strings, and
 * human-readable strings. The GB strings are the text AndroidDevices.showSpaceFree displays and
 * then parses back into numbers.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 存储空间大小（外部存储）
 */
public class StorageUtil {

    private static final long MB = 1024L * 1024L;
    private static final long GB = 1024L * MB;

    private static File getStoreDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 外部存储的可用空间，单位 MB
     */
    public static long getAvailableStoreValue() {
        // Integer division truncates, for example 1,572,864 bytes gives 1 MB.
        return getStoreDir().getUsableSpace() / MB;
    }

    /**
     * 可读的文件大小，如 "512 B"、"1.5 MB"、"3.27 GB"
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is floor(log base 1024 of size). For example, 1,572,864 gives about 2.06,
        // so index 2, and 1,572,864 / 1024² = 1.5, giving "1.5 MB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Sizes of 1024 TB or more stay in TB rather than running past the end of the units array.
        if (digitGroups >= units.length) {
            digitGroups = units.length - 1;
        }
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * 文件所在分区的总字节数
     */
    public static long getStoreSize(File file) {
        return file.getTotalSpace();
    }

    /**
     * 外部存储的可用空间，单位 GB，两位小数的数字串（如 "12.35"）
     */
    public static String getAvailableStore() {
        return toGB(getStoreDir().getUsableSpace());
    }

    /**
     * 外部存储的总空间，单位 GB，两位小数的数字串（如 "57.80"）
     */
    public static String getAllStore() {
        return toGB(getStoreDir().getTotalSpace());
    }

    private static String toGB(long bytes) {
        // For example, 1,610,612,736 bytes gives "1.50". toPlainString avoids exponent notation,
        // so Double.parseDouble in showSpaceFree can read the result.
        return new BigDecimal(bytes).divide(new BigDecimal(GB), 2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
