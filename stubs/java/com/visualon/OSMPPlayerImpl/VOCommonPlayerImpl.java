// Stand-in for the VisualOn OSMP+ player SDK (VOCommonPlayerImpl): no decoding or network; it keeps the source, state and position and posts the player's events on the main looper.
package com.visualon.OSMPPlayerImpl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPType;

/**
 * Decodes and fetches nothing: it keeps a URL, status, position and duration and posts events to
 * one listener on the main looper. Unlike the real player, the position moves only through
 * setPosition and never through playback, so PLAY_COMPLETE comes only from a seek to the end while
 * playing.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {

    /** The stand-in reads no source: once opened, every source lasts 90 minutes. */
    public static final long NOMINAL_DURATION = 5400000;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private VOCommonPlayerListener m_listener = null;
    private String m_strURL = null;
    private VOOSMPType.VO_OSMP_STATUS m_status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING;
    private long m_lPosition = 0;
    private long m_lDuration = 0;
    private Runnable m_openRunnable = null;

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        m_listener = listener;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setView(View view) {
        // The view is ignored, and nothing is ever drawn to it.
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setHTTPHeader(String headerName, String headerValue) {
        // The header is dropped, since no request is ever made.
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE open(String url) {
        if (url == null)
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        cancelOpen();
        m_strURL = url;
        m_status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING;
        m_lPosition = 0;
        m_lDuration = 0;
        // opening finishes a little later on the main thread: first the duration, then OPEN_FINISHED, then one buffering at the start (done at once)
        m_openRunnable = new Runnable() {
            @Override
            public void run() {
                m_openRunnable = null;
                // Every source gets the same 90-minute duration whatever the URL, where the real
                // player reports the source's own length.
                m_lDuration = NOMINAL_DURATION;
                sendEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, 0, 0, null);
                // no buffering if the callback stopped or closed the player
                if (m_strURL == null || m_status == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED)
                    return;
                sendEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 0, 0, null);
                sendEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0, 0, null);
            }
        };
        m_handler.post(m_openRunnable);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE start() {
        m_status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE pause() {
        m_status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE stop() {
        // an unfinished open is dropped: no OPEN_FINISHED follows
        cancelOpen();
        m_status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        m_lPosition = 0;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE close() {
        cancelOpen();
        m_strURL = null;
        m_lPosition = 0;
        m_lDuration = 0;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE destroy() {
        m_handler.removeCallbacksAndMessages(null);
        m_openRunnable = null;
        m_listener = null;
        m_strURL = null;
        m_lPosition = 0;
        m_lDuration = 0;
        m_status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public long setPosition(long msec) {
        // kept within the playable range
        m_lPosition = Math.max(getMinPosition(), Math.min(msec, getMaxPosition()));
        postEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, (int) m_lPosition, 0, null);
        // seeking to the end while playing completes playback
        if (m_lDuration > 0 && m_lPosition >= m_lDuration && m_status == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING)
            postEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0, null);
        return m_lPosition;
    }

    @Override
    public long getPosition() {
        return m_lPosition;
    }

    @Override
    public long getMinPosition() {
        return 0;
    }

    @Override
    public long getMaxPosition() {
        return m_lDuration;
    }

    @Override
    public VOOSMPType.VO_OSMP_STATUS getPlayerStatus() {
        return m_status;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE suspend() {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE resume(View view) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        // nothing is rendered, so there is no display to rebuild
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE updateVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    private void cancelOpen() {
        if (m_openRunnable != null) {
            m_handler.removeCallbacks(m_openRunnable);
            m_openRunnable = null;
        }
    }

    private void postEvent(final VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID nID, final int nParam1,
            final int nParam2, final Object obj) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                sendEvent(nID, nParam1, nParam2, obj);
            }
        });
    }

    private void sendEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object obj) {
        if (m_listener != null)
            m_listener.onVOEvent(nID, nParam1, nParam2, obj);
    }
}
