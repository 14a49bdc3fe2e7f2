package com.nornezo.wasuvideoplayer.utils.assets_download;

import android.content.BroadcastReceiver;

/**
 * 网络变化（ConnectivityManager.CONNECTIVITY_ACTION）接收器的基类。
 * 处理由注册它的一方实现 onReceive：DownloadService 在切换到移动网络时暂停下载或询问用户，
 * FileDownloader 在 wifi 连上时提示界面。
 */
public abstract class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

    public NetWorkChangeBroadcastReceiver() {
        super();
    }
}
