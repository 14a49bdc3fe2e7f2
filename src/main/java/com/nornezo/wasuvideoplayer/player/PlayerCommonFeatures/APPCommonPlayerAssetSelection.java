package com.nornezo.wasuvideoplayer.player.PlayerCommonFeatures;

/**
 * 当前持有码流的对象（播放器 CPlayer 或下载器 CDownloader）的共同类型
 */
public interface APPCommonPlayerAssetSelection {
}
