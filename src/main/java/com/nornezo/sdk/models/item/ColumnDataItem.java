/*
 * Builds a column page model from a JSON object: three string fields, then a list of key items and
 * two lists of asset items, with each array element handed to its own JSON constructor. Any
 * Throwable thrown while parsing is rethrown unchanged through sneakyThrow, so a checked
 * JSONException escapes without a throws clause.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  栏目页面大数据结构 (获取指定的某个栏目的大数据时使用)
 */

public class ColumnDataItem extends BaseBean{
	public String column_id;
	public String column_name;
	public String column_type;	// 栏目类型, 值为"int" 代表栏目下content assets 为video, "url"代表栏目 为url
	public List<ColumnKeyItem> column_keys;
	public List<AssetItem> banners;
	public List<AssetItem> datas;

	public ColumnDataItem() {
		super();
	}

	/**
	 * A key whose value is not a JSON array leaves its list null, while an empty array gives an
	 * empty list, so callers must check for both.
	 */
	public ColumnDataItem(JSONObject obj) {
		try {
			if(!isMissing(obj, "column_id")) {
				this.column_id = obj.optString("column_id");
			}
			if(!isMissing(obj, "column_name")) {
				this.column_name = obj.optString("column_name");
			}
			if(!isMissing(obj, "column_type")) {
				this.column_type = obj.optString("column_type");
			}
			if(!isMissing(obj, "column_keys")) {
				JSONArray arr = obj.optJSONArray("column_keys");
				if(arr != null) {
					column_keys = new ArrayList<ColumnKeyItem>();
					for(int i = 0; i < arr.length(); i++) {
						// getJSONObject throws JSONException when an element is not an object,
						// which aborts the whole constructor rather than skipping that element.
						JSONObject key = arr.getJSONObject(i);
						if(key != null) {
							column_keys.add(new ColumnKeyItem(key));
						}
					}
				}
			}

			if(!isMissing(obj, "banners")) {
				JSONArray arr = obj.optJSONArray("banners");
				if(arr != null ) {
					banners = new ArrayList<AssetItem>();
					for(int i = 0; i < arr.length(); i++) {
						JSONObject assetObj = arr.getJSONObject(i);
						if(assetObj != null) {
							banners.add(new AssetItem(assetObj));
						}

					}

				}

			}
			if(!isMissing(obj, "datas")) {
				JSONArray arr = obj.optJSONArray("datas");
				if(arr != null ) {
					datas = new ArrayList<AssetItem>();
					for(int i = 0; i < arr.length(); i++) {
						JSONObject assetObj = arr.getJSONObject(i);
						if(assetObj != null) {
							datas.add(new AssetItem(assetObj));
						}

					}

				}
			}
		} catch (Throwable thrown) {
			// The generic T is inferred as RuntimeException here, so the compiler accepts the
			// throw, and sneakyThrow itself never returns.
			throw sneakyThrow(thrown);
		}

	}

	@Override
	public String toString() {
		return "ColumnDataItem{" +
				"column_id='" + column_id + '\'' +
				", column_name='" + column_name + '\'' +
				", column_type='" + column_type + '\'' +
				", column_keys=" + column_keys +
				", banners=" + banners +
				", datas=" + datas +
				'}';
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
