/*
 * Plain play-history entry made of picture, name and time strings.
 */
package com.nornezo.wasuvideoplayer.model;

/**
 * 播放历史...
 * */
public class HistoryDO {
	public String pic="";
	public String name="";
	public String time="";
}
