/*
 * Copies the "name" and "url" strings from a JSON object, each only when isMissing reports false,
 * so skipped fields stay null.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 	栏目页中， 分类导航信息
 */

public class ColumnKeyItem extends BaseBean{
	
	public String name;
	public String url;

	public ColumnKeyItem() {
		super();
	}

	public ColumnKeyItem(JSONObject obj) {
		if(!isMissing(obj, "name")) {
			this.name = obj.optString("name");
		}
		if(!isMissing(obj, "url")) {
			this.url = obj.optString("url");
		}
	}

}
