/*
 * Live category with its type id, name and url; channelList stays null until a caller assigns it.
 */
package com.nornezo.wasuvideoplayer.model;

import java.util.List;

public class LiveDO {
	public String livetype_id="";
	public String livetype_name="";
	public String url="";
	public List<LiveChannelDO> channelList = null;

	@Override
	public String toString() {
		return "LiveDO{" +
				"livetype_id='" + livetype_id + '\'' +
				", livetype_name='" + livetype_name + '\'' +
				", url='" + url + '\'' +
				", channelList=" + channelList +
				'}';
	}
}
