/*
 * Stored download entry saved by xUtils in table tb_download_store; watched is marked @Transient,
 * so it is never written to the table.
 */
package com.nornezo.wasuvideoplayer.model;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "tb_download_store")
public class DownloadStoreDO{
	public String pic="";
	public String name="";
	public int id=0;
	public String cid="";//需要
	public String url="";
	public String type="";
	public String episode="";//需要
	public long length=0;
	
	@Transient
	public int watched=0;

	/**
	 * Leaves length and watched out of the text.
	 */
	@Override
	public String toString() {
		return "DownloadStoreDO{" +
				"pic='" + pic + '\'' +
				", name='" + name + '\'' +
				", id=" + id +
				", cid='" + cid + '\'' +
				", url='" + url + '\'' +
				", type='" + type + '\'' +
				", episode='" + episode + '\'' +
				'}';
	}
}
