/*
 * Static helpers for the app's files directory and for copying an asset into it. It also has
 * static slots holding one CPlayer, one CDownloader and a SharedPreferences for the whole process.
 * Each slot returns whatever was last set, and null until then.
 */
package com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 播放器公共方法，并在进程内共享播放器和下载器
 */
public final class CommonFunc {

    private static SharedPreferences s_sharedPreferences = null;
    private static CPlayer s_cPlayer = null;
    private static CDownloader s_cDownloader = null;

    private CommonFunc() {
    }

    /** 播放器文件所在目录 */
    public static String getUserPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** 把 assets 里的文件复制到 getUserPath 下；assets 里没有该文件时只打印异常 */
    public static void copyfile(Context context, String assetName, String destName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            // A file already at that path is overwritten.
            out = new FileOutputStream(getUserPath(context) + "/" + destName);
            byte[] buffer = new byte[4096];
            int len;
            // Copies in chunks of at most 4096 bytes until read returns -1 at the end of the
            // asset.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or an unwritable target, is logged and
            // swallowed; a partly written file may remain.
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }
    }

    public static void setApplicationSharedPreference(SharedPreferences sharedPreferences) {
        s_sharedPreferences = sharedPreferences;
    }

    public static void setCPlayer(CPlayer cPlayer) {
        s_cPlayer = cPlayer;
    }

    public static CPlayer getCPlayer() {
        return s_cPlayer;
    }

    public static void setCDownloader(CDownloader cDownloader) {
        s_cDownloader = cDownloader;
    }

    public static CDownloader getCDownloader() {
        return s_cDownloader;
    }
}
