/*
 * Wraps one SDK player object through a create, start, stop and destroy lifecycle, and forwards
 * five of its callback types to the UI listener as APP_UI_EVENT_ID values. createPlayer builds the
 * SDK object and binds the listener and the current view. start then applies the stored HTTP
 * headers, opens the stored URL and starts playback. Every control and query method tolerates a
 * missing SDK object by doing nothing or returning 0 or STOPPED. destroyPlayer drops the object so
 * a later createPlayer makes a fresh one, while the URL, view and headers stored here outlast it.
 */
package com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures;

import android.content.Context;
import android.view.SurfaceView;

import com.nornezo.wasuvideoplayer.player.PlayerBehavior.AppBehaviorManager;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 播放器：在 SDK 播放器之上打开、播放、暂停、停止、跳转，并把 SDK 事件转成 APP_UI_EVENT_ID 交给界面。
 * 事件都在主线程回调。
 */
public class CPlayer implements APPCommonPlayerAssetSelection {

    /** 交给界面的事件 */
    public enum APP_UI_EVENT_ID {
        APP_UI_EVENT_OPEN_FINISHED(1),
        APP_UI_EVENT_PLAY_COMPLETE(2),
        APP_UI_EVENT_VIDEO_ASPECT_RATIO(3),
        APP_UI_EVENT_VIDEO_SIZE_CHANGED(4),
        APP_UI_EVENT_VIDEO_START_BUFFER(5),
        APP_UI_EVENT_AUDIO_START_BUFFER(6),
        APP_UI_EVENT_VIDEO_STOP_BUFFER(7),
        APP_UI_EVENT_AUDIO_STOP_BUFFER(8),
        APP_UI_EVENT_PD_BUFFERING_PERCENT(9),
        APP_UI_EVENT_PD_DOWNLOAD_POSITION(10),
        APP_UI_EVENT_PROGRAM_CHANGED(11),
        APP_UI_EVENT_PROGRAM_RESET(12),
        /** 跳转完成；nParam1 为跳转后的位置（毫秒） */
        APP_UI_EVENT_SEEK_COMPLETE(13),
        /**
         * Value 14 is skipped; getValue reports these numbers, independent of ordinal.
         */
        APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE(15),
        /** pObj 为下载器给出的本地地址（String） */
        APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK(16);

        private final int value;

        APP_UI_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 界面事件回调：onEvent 来自播放器，onDownloadEvent 来自下载器 */
    public interface APPUIEventListener {
        /**
         * Its return value is handed back to the SDK as the result of the player callback.
         */
        VOOSMPType.VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID nID, int nParam1, int nParam2, Object pObj);

        /**
         * Called from CDownloader, which ignores its return value.
         */
        VOOSMPType.VO_OSMP_RETURN_CODE onDownloadEvent(APP_UI_EVENT_ID nID, int nParam1, int nParam2, Object pObj);
    }

    private VOCommonPlayer m_sdkPlayer = null;
    private AppBehaviorManager m_abManager = null;
    private APPUIEventListener m_uiListener = null;
    /**
     * start reads this each time, so setPlayerURL must come before start.
     */
    private String m_strPlayerURL = null;
    private SurfaceView m_playView = null;
    /**
     * Insertion-ordered, so headers are applied in the order they were first set; setting a name
     * again replaces its value in place. Nothing in this class removes a header.
     */
    private final Map<String, String> m_httpHeaders = new LinkedHashMap<String, String>();
    /** 总是异步打开，打开完成由 APP_UI_EVENT_OPEN_FINISHED 通知 */
    private final VOOSMPType.VO_OSMP_SRC_FLAG m_srcFlag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;

    private final VOCommonPlayerListener m_sdkListener = new VOCommonPlayerListener() {
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2,
                Object obj) {
            APP_UI_EVENT_ID id;
            // Only these five SDK events reach the UI; every other event is answered with ERR_NONE
            // without notification.
            switch (nID) {
            case VO_OSMP_SRC_CB_OPEN_FINISHED:
                id = APP_UI_EVENT_ID.APP_UI_EVENT_OPEN_FINISHED;
                break;
            case VO_OSMP_CB_SEEK_COMPLETE:
                id = APP_UI_EVENT_ID.APP_UI_EVENT_SEEK_COMPLETE;
                break;
            case VO_OSMP_CB_VIDEO_START_BUFFER:
                id = APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER;
                break;
            case VO_OSMP_CB_VIDEO_STOP_BUFFER:
                id = APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER;
                break;
            case VO_OSMP_CB_PLAY_COMPLETE:
                id = APP_UI_EVENT_ID.APP_UI_EVENT_PLAY_COMPLETE;
                break;
            default:
                return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            }
            // With no UI listener, forwarded events are also answered with ERR_NONE.
            if (m_uiListener != null)
                return m_uiListener.onEvent(id, nParam1, nParam2, obj);
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    };

    public CPlayer(Context context) {
    }

    public void setBehavior(AppBehaviorManager abManager) {
        m_abManager = abManager;
    }

    public AppBehaviorManager getBehavior() {
        return m_abManager;
    }

    public void setUIListener(APPUIEventListener listener) {
        m_uiListener = listener;
    }

    /** 打开时带上的 HTTP 头 */
    public void setHTTPHeader(String headerName, String headerValue) {
        m_httpHeaders.put(headerName, headerValue);
    }

    public void setPlayerURL(String url) {
        m_strPlayerURL = url;
    }

    public String getPlayerURL() {
        return m_strPlayerURL;
    }

    /** 创建 SDK 播放器；已创建时不再创建 */
    public VOOSMPType.VO_OSMP_RETURN_CODE createPlayer() {
        // Always reports ERR_NONE, even when the player already existed.
        if (m_sdkPlayer == null) {
            m_sdkPlayer = new VOCommonPlayerImpl();
            m_sdkPlayer.setOnEventListener(m_sdkListener);
            // Binds whatever view setPlayView or resume stored earlier, possibly null, so the view
            // can be set before or after creation.
            m_sdkPlayer.setView(m_playView);
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public void destroyPlayer() {
        if (m_sdkPlayer != null) {
            m_sdkPlayer.destroy();
            m_sdkPlayer = null;
        }
    }

    /** 绑定显示视频的 SurfaceView（null 解除绑定） */
    public void setPlayView(SurfaceView view) {
        m_playView = view;
        if (m_sdkPlayer != null)
            m_sdkPlayer.setView(view);
    }

    /** 打开 getPlayerURL 并开始播放 */
    public VOOSMPType.VO_OSMP_RETURN_CODE start() {
        // Without createPlayer first, this returns UNINITIALIZE and opens nothing.
        if (m_sdkPlayer == null)
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        // Headers are applied again on every start, so headers set since the last start take
        // effect.
        for (Map.Entry<String, String> header : m_httpHeaders.entrySet()) {
            m_sdkPlayer.setHTTPHeader(header.getKey(), header.getValue());
        }
        VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_sdkPlayer.open(m_strPlayerURL);
        // A failed open is returned as it is, and start is not attempted.
        if (nRet != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE)
            return nRet;
        return m_sdkPlayer.start();
    }

    public VOOSMPType.VO_OSMP_SRC_FLAG getPlayerSourceFlag() {
        return m_srcFlag;
    }

    public void play() {
        // Calls start on the existing SDK object again without reopening the URL.
        if (m_sdkPlayer != null)
            m_sdkPlayer.start();
    }

    public void pause() {
        if (m_sdkPlayer != null)
            m_sdkPlayer.pause();
    }

    /** 停止并关闭数据源 */
    public void stop() {
        if (m_sdkPlayer != null) {
            // The SDK object is kept, so start can reopen the stored URL without another
            // createPlayer.
            m_sdkPlayer.stop();
            m_sdkPlayer.close();
        }
    }

    /** 进入后台 */
    public void suspend() {
        if (m_sdkPlayer != null)
            m_sdkPlayer.suspend();
    }

    /** 回到前台，显示到 view 上 */
    public void resume(SurfaceView view) {
        // The view is stored even without an SDK object, so a later createPlayer binds it.
        m_playView = view;
        if (m_sdkPlayer != null)
            m_sdkPlayer.resume(view);
    }

    /** 跳转到指定位置（毫秒），完成后回调 APP_UI_EVENT_SEEK_COMPLETE */
    public void seekTo(long position) {
        if (m_sdkPlayer != null)
            m_sdkPlayer.setPosition(position);
    }

    /** 跳转到可播放区间的某个比例（0..1），例如区间 0..600000 中的 0.1 为 60000 毫秒 */
    public void seekTo(float percent) {
        long left = getLeftPosition();
        // Example: left 10000, right 70000, percent 0.5 gives 10000 + 30000 = 40000 ms. The long
        // cast truncates toward zero, and a percent outside 0..1 is not clamped.
        seekTo(left + (long) (percent * (getRightPosition() - left)));
    }

    /** 当前位置（毫秒） */
    public long getCurrentPosition() {
        // All positions read 0 before createPlayer or after destroyPlayer.
        if (m_sdkPlayer == null)
            return 0;
        return m_sdkPlayer.getPosition();
    }

    /** 可播放区间的起点（毫秒） */
    public long getLeftPosition() {
        if (m_sdkPlayer == null)
            return 0;
        return m_sdkPlayer.getMinPosition();
    }

    /** 可播放区间的终点（毫秒），终点减起点即时长 */
    public long getRightPosition() {
        if (m_sdkPlayer == null)
            return 0;
        return m_sdkPlayer.getMaxPosition();
    }

    public boolean isNowPlaying() {
        // True only for PLAYING; with no SDK object the status is STOPPED, so the result is false.
        return getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
    }

    public VOOSMPType.VO_OSMP_STATUS getPlayerStatus() {
        if (m_sdkPlayer == null)
            return VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        return m_sdkPlayer.getPlayerStatus();
    }

    public void setSurfaceChangeFinished() {
        if (m_sdkPlayer != null)
            m_sdkPlayer.setSurfaceChangeFinished();
    }

    /** 按给定宽高比恢复视频的默认显示大小 */
    public void updateToDefaultVideoSize(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio) {
        // Nothing is stored here, so a recreated player starts from the SDK's own default ratio.
        if (m_sdkPlayer != null)
            m_sdkPlayer.updateVideoAspectRatio(ratio);
    }
}
