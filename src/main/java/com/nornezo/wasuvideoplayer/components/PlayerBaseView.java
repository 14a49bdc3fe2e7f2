/*
 * Holds the state shared by the player's overlay panels: listeners, orientation, live, ad,
 * favourite and download flags, play state and screen size. It does so as a RelativeLayout base
 * that each panel inflates its own layout into. Subclasses override the setters to update their
 * widgets, and in most cases then call the base setter so the stored field stays current for their
 * click and touch handlers.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nornezo.wasuvideoplayer.WasuDetailPlayerActivity;
import com.nornezo.wasuvideoplayer.interfaces.OnPlayerControllListener;

/*
 * 各个控制面板基类
 */
public  abstract class PlayerBaseView extends RelativeLayout {

    /**
     * Stored by the constructor so subclasses can inflate layouts and load resources from it.
     */
    protected Context mContext;

    /*
     * 事件监听器
     */
    protected OnPlayerControllListener mControllListener;
    protected OnRelatedClickListener mRelatedListener;


    /*
     * 当前屏幕方向
     *
     */
    protected int mOrientation = 0;

    /*
     * 是否是直播
     * 直播播放器界面跟点播有所区别
     */
    protected boolean isLive = false;

    /*
     * 是否正在播放广告
     */
    protected boolean isPlayAD = false;

    /*
     * 是否收藏
     */
    protected boolean isFavored = false;
    /*
     * 是否下载
     */
    protected boolean isDownloaded = false;
    /*
     * 当前播放状态
     */
    protected WasuDetailPlayerActivity.PLAYING_STATE mPlayState;


    /**
     * Kept for subclasses; both stay 0 until setScreenWidthHeight is called.
     */
    protected int mScreenWidth = 0;
    protected int mScreenHeight = 0;

    /**
     * Two-argument constructor, so panels can be declared in XML layouts and inflated with their
     * attributes.
     */
    public PlayerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

    }


    public void setControllListener(OnPlayerControllListener listener) {
        this.mControllListener = listener;
    }

    public void setRelatedListener(OnRelatedClickListener listener) {
        this.mRelatedListener = listener;
    }

    /*
     * 手机方向监听
     */
    public void setOrientation(int mOrientation) {
        // Subclasses compare this with Configuration.ORIENTATION_PORTRAIT, so the default 0
        // (ORIENTATION_UNDEFINED) is treated as not portrait.
        this.mOrientation = mOrientation;
    }

    /*
     * 播放状态监听
     */
    public void setPlayState(WasuDetailPlayerActivity.PLAYING_STATE status) {
        this.mPlayState = status;

    }


    public void setPlayAD(boolean isPlayAD) {
        this.isPlayAD = isPlayAD;
    }


    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }


    public boolean isLive() {
        return this.isLive;
    }

    public void setFaved(boolean isfaved) {
        this.isFavored = isfaved;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public void setScreenWidthHeight(int width, int height) {
        this.mScreenWidth = width;
        this.mScreenHeight = height;

    }
}
