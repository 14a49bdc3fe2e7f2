/*
 * Parses four filter lists from a JSON object, turning each array element into a FilterItem. The
 * four blocks are independent and share one catch. Any Throwable is rethrown as is through
 * sneakyThrow, so a checked JSONException from getJSONObject escapes the constructor undeclared.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类过滤页 过滤数据
 */

public class FilterInfo extends BaseBean{

	public List<FilterItem> type;		// 过滤分类
	public List<FilterItem> area;		// 过滤地区
	public List<FilterItem> year;		// 过滤年代
	public List<FilterItem> classes;	// 过滤类别
	
	public FilterInfo() {
		super();
	}
	
	public FilterInfo(JSONObject obj)
	{
		try {
			if(!isMissing(obj, "type")) {
				JSONArray arr = obj.optJSONArray("type");
				// Unlike ColumnDataItem, an empty array leaves the list null, so [] and a missing
				// key look the same to callers.
				if(arr != null && arr.length()>0) {
					type = new ArrayList<FilterItem>();
					for(int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						if(item != null) {
							type.add(new FilterItem(item));
						}
					}
				}
			}

			if(!isMissing(obj, "area")) {
				JSONArray arr = obj.optJSONArray("area");
				if(arr != null && arr.length()>0) {
					area = new ArrayList<FilterItem>();
					for(int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						if(item != null) {
							area.add(new FilterItem(item));
						}
					}
				}
			}

			if(!isMissing(obj, "year")) {
				JSONArray arr = obj.optJSONArray("year");
				if(arr != null && arr.length()>0) {
					year = new ArrayList<FilterItem>();
					for(int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						if(item != null) {
							year.add(new FilterItem(item));
						}
					}
				}
			}
			// The JSON key is "class" but the field is classes, since class is a Java keyword.
			if(!isMissing(obj, "class")) {
				JSONArray arr = obj.optJSONArray("class");
				if(arr != null && arr.length()>0) {
					classes = new ArrayList<FilterItem>();
					for(int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						if(item != null) {
							classes.add(new FilterItem(item));
						}
					}
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable is thrown with its own
		// type.
		throw (T) thrown;
	}

}
