/*
 * Creating an instance starts a background thread that reads the online parameter
 * ANDROID_APPS_DOWNLOAD, parses it as a JSON list of AppDownloadItem, and downloads the listed
 * apks one after another. Items with no URL, whose package is installed, or whose target file
 * already exists are skipped. download writes to a ".tmp" sibling and renames it on success, so an
 * existing target file marks a finished download.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornezo.sdk.models.item.AppDownloadItem;
import com.nornezo.sdk.utils.LogUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 推荐应用的预下载：在后台把在线参数 ANDROID_APPS_DOWNLOAD 列出的应用 apk 下载到 Constants.mAppDir，
 * 退出时 PanelManage 检查这些文件并提示安装。已安装的应用和已下载的文件跳过。
 */
public class AppDownload {

    private final Context context;

    public AppDownload(Context context) {
        // Keeping the application context means the background thread holds no reference to an
        // activity.
        this.context = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApps();
            }
        }).start();
    }

    private void downloadApps() {
        String apps = OnlineConfigAgent.getInstance().getConfigParams(context, "ANDROID_APPS_DOWNLOAD");
        if (TextUtils.isEmpty(apps)) {
            return;
        }
        Type listType = new TypeToken<List<AppDownloadItem>>() {
        }.getType();
        List<AppDownloadItem> items;
        try {
            // Malformed JSON is caught and ends the run quietly instead of killing the thread with
            // an exception.
            items = new Gson().fromJson(apps, listType);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Gson returns null for the JSON text "null", which passes the isEmpty check above.
        if (items == null) {
            return;
        }
        for (AppDownloadItem item : items) {
            if (TextUtils.isEmpty(item.app_url)) {
                continue;
            }
            if (!TextUtils.isEmpty(item.app_package) && Util.isAppInstalled(context, item.app_package)) {
                continue;
            }
            // Constants.mAppDir is joined by plain string concatenation, so it must end with a
            // path separator.
            File file = new File(Constants.mAppDir + item.app_url.substring(item.app_url.lastIndexOf("/") + 1));
            if (file.exists()) {
                continue;
            }
            try {
                // A failure on one item is logged and the loop moves on to the next, so one bad
                // URL does not block the rest.
                download(item.app_url, file);
            } catch (IOException e) {
                LogUtil.e("AppDownload", "下载失败 " + item.app_url + " " + e);
            }
        }
    }

    /**
     * 先下载到临时文件，完成后再改名，使目标文件存在即表示下载完整
     */
    private void download(String url, File file) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30 * 1000);
        conn.setReadTimeout(30 * 1000);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The stream is closed before the rename so all bytes are on disk. Nulling it stops
            // the finally block from closing it twice.
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed " + file);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            conn.disconnect();
            // On failure this removes the partial temp file; after a successful rename the temp
            // path no longer exists, so the delete does nothing.
            tmp.delete();
        }
    }
}
