/*
 * Turns the "settings" JSON array into a list of SettingItem objects.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据配置项列表
 */

public class SettingsInfo extends BaseBean{
	
	public List<SettingItem> settings;

	public SettingsInfo() {
		super();
	}

	public SettingsInfo(JSONObject obj) throws JSONException {
		if(!isMissing(obj, "settings")) {
			JSONArray arr = obj.optJSONArray("settings");
			// An empty or non-array value leaves settings null rather than empty.
			if(arr != null && arr.length()>0) {
				settings = new ArrayList<SettingItem>();
				for(int i = 0; i < arr.length(); i++) {
					// getJSONObject throws JSONException for a non-object element, which the
					// constructor declares, so one bad entry fails the whole parse.
					JSONObject item = arr.getJSONObject(i);
					if(item != null) {
						settings.add(new SettingItem(item));
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return "SettingsInfo{" +
				"settings=" + settings +
				'}';
	}
}
