/*
 * A plain data holder for an app download entry with no parsing logic. Its int fields default to
 * zero.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

/**
 * 应用下载列表项
 */
public class AppDownloadItem extends BaseBean{

    public int id, type, activation;
    public String app_image, app_name, app_desc, app_url, app_package, channel, avoid_area;

}
