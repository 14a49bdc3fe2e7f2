/*
 * Parses one live channel entry from JSON into seven strings and a nested LiveListBillItem for the
 * current and next programme.
 */
package com.nornezo.sdk.models.item;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  电视直播列表信息
 */

public class LiveListItem extends BaseBean{

	public String name;
	public String id;	// 直播id
	/**
	 * The JSON and Gson name is "abstract", a Java keyword, so the field is desc; it defaults to
	 * "" when the key is skipped.
	 */
	public @SerializedName("abstract")String desc = "";	// 直播描述
	public String fee;
	public String url;
	public String logo;		// 直播logo
	public String pic;		// 直播大图
	public LiveListBillItem livebill;

	public LiveListItem() {
		super();
	}

	public LiveListItem(JSONObject obj) throws JSONException {
		if(!isMissing(obj, "name")) {
			this.name = obj.optString("name");
		}
		if(!isMissing(obj, "id")) {
			this.id = obj.optString("id");
		}
		if(!isMissing(obj, "abstract")) {
			this.desc = obj.optString("abstract");
		}
		if(!isMissing(obj, "fee")) {
			this.fee = obj.optString("fee");
		}
		if(!isMissing(obj, "url")) {
			this.url = obj.optString("url");
		}
		if(!isMissing(obj, "logo")) {
			this.logo = obj.optString("logo");
		}
		if(!isMissing(obj, "pic")) {
			this.pic = obj.optString("pic");
		}
		if(!isMissing(obj, "livebill")) {
			// getJSONObject throws JSONException, which the constructor declares, when the value
			// is not an object.
			JSONObject lbobj = obj.getJSONObject("livebill");
			if(lbobj != null) {
				this.livebill = new LiveListBillItem(lbobj);
			}
		}

	}

}
