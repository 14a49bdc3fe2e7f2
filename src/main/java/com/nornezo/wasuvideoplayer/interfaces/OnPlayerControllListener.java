/*
 * Callback contract through which the playback control panel hands each user action back to its
 * host, which implements every method and decides what the action does.
 */
package com.nornezo.wasuvideoplayer.interfaces;

import com.nornezo.sdk.models.item.PlayUrlInfo;

/**
 * 播放控制面板回调事件
 */
public interface OnPlayerControllListener {
	/**
	 * 返回事件
	 * */
	public void onBack();
	
	/**
	 * 收藏事件
	 * */
	public void onFav();
	
	/**
	 * 屏幕等比例全屏比例切换
	 * */
	public void onFullScreen(boolean fullscreen);
	
	/**
	 * 屏幕锁屏事件
	 * */
	public void onLock();

	/**
	 * 点播视频下一集（直播不需要）
	 * */
	public void onPlayNext();
	
	/**
	 * 播放暂停事件（直播&点播 全事件）
	 * */
	public void onPlay();
	
	/**
	 * 缓存事件
	 * */
	public void onDownload(boolean next);

	/**
	 * 播放   清晰度切换
	 * */
	public void onChangeBitrate(PlayUrlInfo playUrlInfo);

	/**
	 * Catch-all for control events that are identified only by a string.
	 */
	public void onClickEvent(String event);
}
