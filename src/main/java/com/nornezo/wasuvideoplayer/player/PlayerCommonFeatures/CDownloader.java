/*
 * Wraps the SDK streaming downloader. open creates the SDK object on demand and registers a
 * listener. That listener forwards the open-complete and manifest-ready callbacks to the UI
 * listener's onDownloadEvent, and starts the download right after open completes. stop, close and
 * destroy pass through only while an SDK object exists, and destroy drops it so the next open
 * builds a new one.
 */
package com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures;

import android.content.Context;

import com.nornezo.wasuvideoplayer.player.PlayerBehavior.AppBehaviorManager;
import com.visualon.OSMPPlayer.VOOSMPStreamingDownloader;
import com.visualon.OSMPPlayer.VOOSMPStreamingDownloaderListener;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayerImpl.VOOSMPStreamingDownloaderImpl;

/**
 * 下载器：先把流下载到本地目录，再由 CPlayer 播放本地地址。
 * 打开完成后回调 APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE 并开始下载，
 * 本地地址就绪后回调 APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK（pObj 为地址）。事件都在主线程回调。
 */
public class CDownloader implements APPCommonPlayerAssetSelection {

    private VOOSMPStreamingDownloader m_sdkDownloader = null;
    private AppBehaviorManager m_abManager = null;
    private CPlayer.APPUIEventListener m_uiListener = null;

    private final VOOSMPStreamingDownloaderListener m_sdkListener = new VOOSMPStreamingDownloaderListener() {
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOStreamingDownloaderEvent(
                VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID nID, int nParam1, int nParam2, Object obj) {
            // Other downloader events are not forwarded, and the SDK always gets ERR_NONE back.
            switch (nID) {
            case VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE:
                // Only destroy clears m_sdkDownloader, so the null check below skips start only
                // when the UI destroyed the downloader inside this callback.
                sendEvent(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE, nParam1, nParam2,
                        obj);
                // 界面没有在回调里停止下载器（如 DRM 过期）时开始下载
                if (m_sdkDownloader != null)
                    m_sdkDownloader.start();
                break;
            case VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK:
                sendEvent(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK, nParam1, nParam2,
                        obj);
                break;
            default:
                break;
            }
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    };

    public CDownloader(Context context) {
    }

    public void setBehavior(AppBehaviorManager abManager) {
        m_abManager = abManager;
    }

    public void setUIListener(CPlayer.APPUIEventListener listener) {
        m_uiListener = listener;
    }

    /** 打开要下载的流；SDK 下载器在第一次打开时（或 destroy 之后）创建 */
    public VOOSMPType.VO_OSMP_RETURN_CODE open(String url, int flag, String localDir) {
        if (m_sdkDownloader == null) {
            m_sdkDownloader = new VOOSMPStreamingDownloaderImpl();
            // The listener is attached before open so that callbacks raised by this open reach it.
            m_sdkDownloader.setOnEventListener(m_sdkListener);
        }
        // flag and localDir pass straight to the SDK, and the result is the SDK's own return code.
        return m_sdkDownloader.open(url, flag, localDir);
    }

    public void stop() {
        if (m_sdkDownloader != null)
            m_sdkDownloader.stop();
    }

    public void close() {
        if (m_sdkDownloader != null)
            m_sdkDownloader.close();
    }

    public void destroy() {
        if (m_sdkDownloader != null) {
            m_sdkDownloader.destroy();
            m_sdkDownloader = null;
        }
    }

    public VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() {
        // With no SDK object the status is reported as an error value instead of throwing.
        if (m_sdkDownloader == null)
            return VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR;
        return m_sdkDownloader.getDRMKeyExpiredStatus();
    }

    private void sendEvent(CPlayer.APP_UI_EVENT_ID id, int nParam1, int nParam2, Object obj) {
        // Events raised while no UI listener is set are discarded, and the listener's return value
        // is not used.
        if (m_uiListener != null)
            m_uiListener.onDownloadEvent(id, nParam1, nParam2, obj);
    }
}
