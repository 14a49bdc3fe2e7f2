/*
 * Copies six string fields of one video entry from JSON, each under the key of the same name and
 * only when isMissing reports false; skipped fields stay null.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 视频列表
 * 其中包含 各种 不同 直播 视频数据
 */

public class VideoListItem extends BaseBean{
	
	public String name;			// 视频名字
	public String intropic;		// 视频 大图
	public String pic;			// 视频 小图
	/**
	 * Stored as the raw string from JSON, not a boolean; optString turns a JSON true or 1 into
	 * "true" or "1".
	 */
	public String vodfee_type;	// 是否是 收费视频
	public String updatetime;	// 视频 最新更新时间
	public String info;			// 视频 介绍

	public VideoListItem() {
		super();
	}

	public VideoListItem(JSONObject obj) {
		if(!isMissing(obj, "name")) {
			this.name = obj.optString("name");
		}
		if(!isMissing(obj, "intropic")) {
			this.intropic = obj.optString("intropic");
		}
		if(!isMissing(obj, "pic")) {
			this.pic = obj.optString("pic");
		}
		if(!isMissing(obj, "vodfee_type")) {
			this.vodfee_type = obj.optString("vodfee_type");
		}
		if(!isMissing(obj, "updatetime")) {
			this.updatetime = obj.optString("updatetime");
		}
		if(!isMissing(obj, "info")) {
			this.info = obj.optString("info");
		}
	}

	@Override
	public String toString() {
		// Null fields print as the text null inside quotes, for example pic='null'.
		return "VideoListItem{" +
				"name='" + name + '\'' +
				", intropic='" + intropic + '\'' +
				", pic='" + pic + '\'' +
				", vodfee_type='" + vodfee_type + '\'' +
				", updatetime='" + updatetime + '\'' +
				", info='" + info + '\'' +
				'}';
	}
}
