/*
 * Reads the "now" and "next" programme entries, passing each to the LiveBillInfo constructor.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 电视直播列表信息
 */

public class LiveListBillItem extends BaseBean{
	
	public LiveBillInfo next;	// 当前播放节目的下一个节目
	public LiveBillInfo now;		// 当前播放的节目 信息

	public LiveListBillItem() {
		super();
	}

	public LiveListBillItem(JSONObject obj) {
		if(!isMissing(obj, "next")) {
			// optJSONObject yields null when the value is not an object, and that null goes
			// straight to LiveBillInfo.
			this.next = new LiveBillInfo(obj.optJSONObject("next"));
		}
		if(!isMissing(obj, "now")) {
			this.now = new LiveBillInfo(obj.optJSONObject("now"));
		}
	}

}
