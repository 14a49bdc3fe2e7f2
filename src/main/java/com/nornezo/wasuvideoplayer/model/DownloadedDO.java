/*
 * Pairs a cid with whether that content has been downloaded.
 */
package com.nornezo.wasuvideoplayer.model;

public class DownloadedDO {
	public String cid="";
	public boolean isDownloaded=false;
}
