/*
 * Active-download row in xUtils table tb_downloading, holding a pause state code, process text and
 * int counters for file size, thread id and downloaded length.
 */
package com.nornezo.wasuvideoplayer.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tb_downloading")
public class DownloadingDO {
	/**包括下载url,id,进度process等*/
	public String url="";
	
	public String path="";
	
	public int id=0;
	public String cid="";
	public int pause = 0;	//0 运行, 1等待, 2暂停, 3已成功, 4错误
	
	
	public String process="";
	public int watched=0;
	
	/**
	 * Because these are ints, each holds at most 2,147,483,647.
	 */
	public int filesize=0;
	public int threadid=0;
	public int downlength=0;
	
	/**
	 * Prints every field.
	 */
	@Override
	public String toString() {
		return "DownloadingDO{" +
				"url='" + url + '\'' +
				", path='" + path + '\'' +
				", id=" + id +
				", cid='" + cid + '\'' +
				", pause=" + pause +
				", process='" + process + '\'' +
				", watched=" + watched +
				", filesize=" + filesize +
				", threadid=" + threadid +
				", downlength=" + downlength +
				'}';
	}
}
