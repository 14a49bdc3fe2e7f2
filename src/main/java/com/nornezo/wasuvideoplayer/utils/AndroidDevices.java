/*
 * Lists storage root directories and shows free space. getStorageDirectories gives the primary
 * volume root, getExtendDirectories derives the roots of secondary volumes from the app's
 * per-volume files directories, and showSpaceFree turns StorageUtil's free and total figures into
 * a label and a bar scaled against Constants.screen_width.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.MyApplication;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 设备存储目录与剩余空间显示
 */
public class AndroidDevices {

    /**
     * 主存储（内置外部存储）的根目录
     */
    public static ArrayList<String> getStorageDirectories() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(Environment.getExternalStorageDirectory().getPath());
        return list;
    }

    /**
     * 扩展存储（SD 卡等次要存储卷）的根目录：取应用在各次要卷上的外部文件目录，去掉 "/Android/data/..." 部分
     */
    public static ArrayList<String> getExtendDirectories() {
        ArrayList<String> list = new ArrayList<String>();
        File[] dirs = MyApplication.context.getExternalFilesDirs(null);
        // Starting at 1 skips the primary volume, which getExternalFilesDirs puts first;
        // unavailable volumes come back as null entries.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getPath();
            // For example, "/storage/sdcard1/Android/data/x/files" becomes "/storage/sdcard1"; a
            // path without that segment is kept whole.
            int index = path.indexOf("/Android/data/");
            list.add(index == -1 ? path : path.substring(0, index));
        }
        return list;
    }

    /**
     * 显示剩余空间/总空间，并按两者比例设置进度条图片的宽度. Example: 12.5 GB free of 50 GB
     * gives 0.250; on a 1080 px screen the bar is 270 px wide.
     */
    public static void showSpaceFree(TextView countText, ImageView barImage) {
        countText.setText("剩余空间 " + StorageUtil.getAvailableStore() + "GB / 总空间 " + StorageUtil.getAllStore() + "GB");
        BigDecimal b1 = new BigDecimal(Double.toString(Double.parseDouble(StorageUtil.getAvailableStore())));
        BigDecimal b2 = new BigDecimal(Double.toString(Double.parseDouble(StorageUtil.getAllStore())));
        // The ratio keeps three decimals; a total of zero makes divide throw ArithmeticException.
        double rslt = b1.divide(b2, 3, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        int length = (int) (Constants.screen_width * rslt);
        // A floor of 1 px keeps the bar present when free space rounds to zero.
        if (length <= 0)
            length = 1;
        barImage.getLayoutParams().width = length;
    }
}
