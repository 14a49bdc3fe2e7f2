/*
 * Holds one programme's name and start time read from JSON, with starttime kept as the raw string.
 * toString prints both quoted, for example LiveBillInfo{name='A', starttime='B'}.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 	直播列表中的直播数据
 */

public class LiveBillInfo extends BaseBean{
	
	public String name;
	public String starttime;

	public LiveBillInfo() {
		super();
	}

	public LiveBillInfo(JSONObject obj) {
		if(!isMissing(obj, "name")) {
			this.name = obj.optString("name");
		}
		if(!isMissing(obj, "starttime")) {
			this.starttime = obj.optString("starttime");
		}
	}

	@Override
	public String toString() {
		return "LiveBillInfo{" +
				"name='" + name + '\'' +
				", starttime='" + starttime + '\'' +
				'}';
	}
}
