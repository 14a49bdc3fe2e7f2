/*
 * Per-episode download row for xUtils table tb_download_store_sub. It repeats the parent album's
 * pic, name, cid and episode alongside its own pid, pname and ind. The fd and watched fields are
 * @Transient, so the live FileDownloader and the watched value exist only in memory and are lost
 * when the row is reloaded.
 */
package com.nornezo.wasuvideoplayer.model;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.nornezo.wasuvideoplayer.utils.assets_download.FileDownloader;

@Table(name = "tb_download_store_sub")
public class DownloadStoreSubDO{
	public String pic="";//专辑
	public String name="";//专辑
	public int id=0;
	public String cid="";//专辑
	public String url="";
	public String type="";
	public String episode="";//专辑   需要
	public String pid="";//子集   需要
	public String pname="";//子集标题
	public int ind =0;//子集集数数
	public long length=0;//需要  doPlay
	public String playStatus = "";//    0 play, 1 pause, 2 stop
	
	@Transient
	public FileDownloader fd=null;
	@Transient
	public int watched=0;

	@Override
	public String toString() {
		return "DownloadStoreSubDO{" +
				"pic='" + pic + '\'' +
				", name='" + name + '\'' +
				", id=" + id +
				", cid='" + cid + '\'' +
				", url='" + url + '\'' +
				", type='" + type + '\'' +
				", episode='" + episode + '\'' +
				", pid='" + pid + '\'' +
				", pname='" + pname + '\'' +
				", ind=" + ind +
				'}';
	}
}
