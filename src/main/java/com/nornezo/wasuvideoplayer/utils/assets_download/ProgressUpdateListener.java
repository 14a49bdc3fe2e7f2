package com.nornezo.wasuvideoplayer.utils.assets_download;

/**
 * 下载进度监听（FileDownloader.register_download_receiver 注册后在主线程回调）
 */
public interface ProgressUpdateListener {

    /**
     * 进度更新
     *
     * @param downloaded_size 已下载的字节数
     */
    void on_update(int downloaded_size);

    /**
     * 失败或网络状态的提示，如 "网络异常,请点击重试"、"wifi网络连接成功"
     */
    void on_failure(String message);

    /**
     * 下载完成
     */
    void on_finish();
}
