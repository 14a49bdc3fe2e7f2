/*
 * Copies the "key" and "url" strings of one filter entry from JSON, each only when isMissing
 * reports false, otherwise leaving it null.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 	过滤信息
 */

public class FilterItem extends BaseBean{
	
	public String key;
	public String url;

	public FilterItem() {
		super();
	}

	public FilterItem(JSONObject obj)
	{
		if(!isMissing(obj, "key")) {
			this.key = obj.optString("key");
		}
		if(!isMissing(obj, "url")) {
			this.url = obj.optString("url");
		}
	}

}
