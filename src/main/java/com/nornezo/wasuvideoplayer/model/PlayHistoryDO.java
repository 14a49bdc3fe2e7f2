/*
 * Play-history row in xUtils table tb_play_history, recording the item with its cid, episode and
 * pid, current_time against duration, and the date watched.
 */
package com.nornezo.wasuvideoplayer.model;

import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "tb_play_history")
public class PlayHistoryDO {
	public String pic="";
	public String name="";
	public int id=0;
	
	public String cid="";
	public String type="";
	public String episode="";
	
	public long current_time=0;
	public long duration=0;
	
	public String pid="";
	
	public Date date_time;
	/**
	 * 是否收费 0免费 1收费
	 * */
	public int charge=0;
}
