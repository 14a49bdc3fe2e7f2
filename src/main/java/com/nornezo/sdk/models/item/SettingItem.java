/*
 * Holds one name, code and value triple from a JSON settings entry; each is set only when
 * isMissing reports false and stays null otherwise.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 *  一些数据配置 的具体项
 */

public class SettingItem extends BaseBean{
	
	public String code;		// 中文说明
	public String name;		// 参数名称
	public String value;	// value值
	
	public SettingItem() {
		super();
	}

	public SettingItem(JSONObject obj) {
		if(!isMissing(obj, "name")) {
			this.name = obj.optString("name");
		}
		if(!isMissing(obj, "code")) {
			this.code = obj.optString("code");
		}
		if(!isMissing(obj, "value")) {
			this.value = obj.optString("value");
		}
	}

}
