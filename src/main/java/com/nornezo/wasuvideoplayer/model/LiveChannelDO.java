/*
 * Serializable live channel entry with id, name, description, url, p2p and logo strings, each
 * defaulting to empty rather than null.
 */
package com.nornezo.wasuvideoplayer.model;

import java.io.Serializable;

public class LiveChannelDO implements Serializable{
	public String id="";
	public String name="";
	public String desc="";
	public String url="";
	public String p2p="";
	public String logo="";
	@Override
	public String toString() {
		return "LiveChannelDO{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", desc='" + desc + '\'' +
				", url='" + url + '\'' +
				", p2p='" + p2p + '\'' +
				", logo='" + logo + '\'' +
				'}';
	}

}
