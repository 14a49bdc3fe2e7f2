/*
 * Reads one string value from the application element's meta-data bundle in the manifest.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送相关工具
 */
public class PushUtils {

    /**
     * 读取 AndroidManifest.xml 中 application 下的 meta-data 值（如百度推送的 api_key），没有则返回 null
     */
    public static String getMetaValue(Context context, String metaKey) {
        String apiKey = null;
        try {
            // Without GET_META_DATA the returned ApplicationInfo has a null metaData bundle.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                // Bundle.getString returns null if the manifest value was parsed as a non-string,
                // such as a purely numeric key.
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On this exception the method falls through and returns null.
            e.printStackTrace();
        }
        return apiKey;
    }
}
