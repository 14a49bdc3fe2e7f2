/*
 * Opens the system package installer for an apk at a given path, and returns false without
 * starting anything when no file exists there.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装 apk
 */
public class ApkController {

    /**
     * 打开系统安装界面安装指定路径的 apk，文件不存在时返回 false
     */
    public static boolean install(String apkPath, Context context) {
        File file = new File(apkPath);
        if (!file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The new-task flag lets callers that are not activities, such as DownloadAppService,
        // start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
