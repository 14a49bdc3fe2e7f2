/*
 * Reads a play address and its bitrate from JSON.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 直播列表中的 播放地址数据
 */

public class PlayUrlInfo extends BaseBean{
	
	public String bitrate;		// 码率
	public String playurl;		// 播放地址

	public PlayUrlInfo() {
		super();
	}

	public PlayUrlInfo(JSONObject obj) {
		if(!isMissing(obj, "hd")) {
			// The bitrate comes from the JSON key "hd", not "bitrate", and the address comes from
			// "url".
			this.bitrate = obj.optString("hd");
		}
		if(!isMissing(obj, "url")) {
			this.playurl = obj.optString("url");
		}
	}

	@Override
	public String toString() {
		return "PlayUrlInfo{" +
				"bitrate='" + bitrate + '\'' +
				", playurl='" + playurl + '\'' +
				'}';
	}
}
