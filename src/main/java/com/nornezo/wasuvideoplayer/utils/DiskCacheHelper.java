/*
 * Keeps a disk cache of request results. There is one file per key under cache/data_cache, named
 * by the MD5 of the key and holding the UTF-8 text last saved for it. A single lazily created
 * instance is shared, and its public methods are synchronized on it, so saves, reads and cleans
 * from different threads do not interleave. Saves write a ".tmp" file and rename it over the old
 * one, so a reader sees either the old content or the new content, not a half-written file.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;

import com.nornezo.sdk.authcode.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 请求结果的磁盘缓存：每个 key（请求地址）在缓存目录下存一个文件，保存最近一次成功的返回内容，
 * 网络失败时读出来显示
 */
public class DiskCacheHelper {

    private static DiskCacheHelper instance = null;
    private final File cacheDir;

    private DiskCacheHelper(Context context) {
        // The application context keeps the singleton from holding an activity.
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "data_cache");
    }

    /**
     * The first caller's context fixes the directory; contexts passed on later calls are ignored.
     */
    public static synchronized DiskCacheHelper getInstatnce(Context context) {
        if (instance == null) {
            instance = new DiskCacheHelper(context);
        }
        return instance;
    }

    /**
     * 保存 key 对应的内容，覆盖之前的内容
     */
    public synchronized void saveDataToCache(String key, String value) {
        // The directory is recreated on each save because DataCleanManager.clearAllCache deletes
        // data_cache itself along with the rest of the cache directory.
        cacheDir.mkdirs();
        File file = getFile(key);
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(value.getBytes("UTF-8"));
            out.close();
            out = null;
            // Some file systems refuse to rename over an existing file, so the old file is deleted
            // and the rename tried again. If that also fails, the key reads as uncached.
            if (!tmp.renameTo(file)) {
                file.delete();
                tmp.renameTo(file);
            }
        } catch (IOException e) {
            // Write errors are only printed; the caller is not told the save failed.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 读取 key 对应的内容，没有缓存时返回 null
     */
    public synchronized String getDataFromCache(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decoding as UTF-8 matches the encoding used in saveDataToCache.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 清空全部缓存，有文件删不掉时抛出 IOException
     */
    public synchronized void cleanData() throws IOException {
        // listFiles returns null when the directory does not exist, which means there is nothing
        // to clean.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
        }
    }

    /**
     * key 的 MD5 作为文件名
     */
    private File getFile(String key) {
        // The MD5 gives a fixed-length file name whatever characters the URL key contains.
        return new File(cacheDir, MD5.getMD5(key));
    }
}
