// Stand-in for the VisualOn OSMP+ player SDK (VOOSMPStreamingDownloaderImpl): downloads and writes nothing; it keeps the source and folder it is given and posts the downloader's events on the main looper.
package com.visualon.OSMPPlayerImpl;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.visualon.OSMPPlayer.VOOSMPStreamingDownloader;
import com.visualon.OSMPPlayer.VOOSMPStreamingDownloaderListener;
import com.visualon.OSMPPlayer.VOOSMPType;

/**
 * Fetches and writes no file. open posts OPEN_COMPLETE, and start posts MANIFEST_OK with a path
 * built from the folder and the URL's last segment, so that path need not exist, unlike with the
 * real downloader.
 */
public class VOOSMPStreamingDownloaderImpl implements VOOSMPStreamingDownloader {

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private VOOSMPStreamingDownloaderListener m_listener = null;
    private String m_strURL = null;
    private String m_strLocalDir = null;

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOOSMPStreamingDownloaderListener listener) {
        m_listener = listener;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE open(String url, int flag, String localDir) {
        if (url == null)
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        m_strURL = url;
        m_strLocalDir = localDir;
        postEvent(VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE,
                null);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE start() {
        if (m_strURL == null)
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        // the local manifest goes in the save folder, named after the source URL
        String manifest = m_strLocalDir + "/" + Uri.parse(m_strURL).getLastPathSegment();
        postEvent(VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK,
                manifest);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE stop() {
        // events not yet sent are dropped
        m_handler.removeCallbacksAndMessages(null);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE close() {
        m_handler.removeCallbacksAndMessages(null);
        m_strURL = null;
        m_strLocalDir = null;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE destroy() {
        close();
        m_listener = null;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() {
        // no stream is DRM-protected
        return VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_NO;
    }

    private void postEvent(final VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID nID,
            final Object obj) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null)
                    m_listener.onVOStreamingDownloaderEvent(nID, 0, 0, obj);
            }
        });
    }
}
