/*
 * Stores a video width and height and a mute flag that callers set through setters; mute and
 * unmute switch the flag between true and false.
 */
package com.nornezo.wasuvideoplayer.player.PlayerSpecialFeatures;

/**
 * 播放器的特殊功能（静音、按视频尺寸的处理）；播放页持有它的引用，但从不创建
 */
public class CSpecialFeatures {

    private int m_nVideoWidth = 0;
    private int m_nVideoHeight = 0;
    private boolean m_bMute = false;

    public void setVideoWidth(int width) {
        m_nVideoWidth = width;
    }

    public void setVideoHeight(int height) {
        m_nVideoHeight = height;
    }

    public void mute() {
        m_bMute = true;
    }

    public void unmute() {
        m_bMute = false;
    }
}
