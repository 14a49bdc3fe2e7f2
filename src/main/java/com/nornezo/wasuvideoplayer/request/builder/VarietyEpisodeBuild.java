/*
 * Fetches a reply from the full address in the "url" parameter and maps its JSON object into an
 * RDJJDO, with the same text fields and vods list as the TV detail parse but without index,
 * picture, asset ids or episode list. The HTTP Date header sets the timestamp last. The result
 * goes to the constructor's handler as what 56, or what 57 with null when anything throws;
 * parseParam returns true regardless.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;
import com.nornezo.wasuvideoplayer.utils.TimeTools;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

/**
 * 获取综艺内容下每一期
 * 
 * 
 */
public class VarietyEpisodeBuild extends BaseBuild {
	
	private final String TAG = VarietyEpisodeBuild.class.getName();

	public VarietyEpisodeBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		// A null map or missing url gives an empty string; a non-String value fails the cast.
		if (param != null && param.get("url") != null) {
			return (String) param.get("url");
		}
		return "";
	}

	@Override
	public boolean parseParam(JsonElement element, Map<String, String> header) {
		RDJJDO obj = null;
		try {
			// Throws for a reply that is not a JSON object, which routes to the failure message
			// with null.
			JsonObject jo = element.getAsJsonObject();
			if (jo != null && !jo.isJsonNull()) {
				obj = new RDJJDO();
				// Every text field below becomes an empty string when its key is absent or JSON
				// null; a value getAsString can't convert, such as an object, throws instead.
				if (jo.get("director") != null
						&& !jo.get("director").isJsonNull()) {
					obj.director = jo.get("director").getAsString();
				} else {
					obj.director = "";
				}
				if (jo.get("name") != null
						&& !jo.get("name").isJsonNull()) {
					obj.name = jo.get("name").getAsString();
				} else {
					obj.name = "";
				}
				if (jo.get("abstract") != null
						&& !jo.get("abstract").isJsonNull()) {
					obj.desc = jo.get("abstract").getAsString();
				} else {
					obj.desc = "";
				}

				if (jo.get("actor") != null && !jo.get("actor").isJsonNull()) {
					obj.actor = jo.get("actor").getAsString();
				} else {
					obj.actor = "";
				}

				if (jo.get("area") != null
						&& !jo.get("area").isJsonNull()) {
					obj.area = jo.get("area").getAsString();
				} else {
					obj.area = "";
				}

				if (jo.get("type") != null
						&& !jo.get("type").isJsonNull()) {
					obj.type = jo.get("type").getAsString();
				} else {
					obj.type = "";
				}

				if (jo.get("hits") != null
						&& !jo.get("hits").isJsonNull()) {
					obj.hits = jo.get("hits").getAsString();
				} else {
					obj.hits = "";
				}

				if (jo.get("dramadata") != null
						&& !jo.get("dramadata").isJsonNull()) {
					obj.dramadata = jo.get("dramadata").getAsString();
				} else {
					obj.dramadata = "";
				}

				if (jo.get("playurl") != null
						&& !jo.get("playurl").isJsonNull()) {
					obj.playurl = jo.get("playurl").getAsString();
				} else {
					obj.playurl = "";
				}

				if (jo.get("intropic") != null
						&& !jo.get("intropic").isJsonNull()) {
					obj.intropic = jo.get("intropic").getAsString();
				} else {
					obj.intropic = "";
				}
				
				if (jo.get("related") != null
						&& !jo.get("related").isJsonNull()) {
					obj.related = jo.get("related").getAsString();
				} else {
					obj.related = "";
				}

				JsonElement vodseles = jo.get("vods");
				// vods is set only when the key holds an array, empty or not; each entry must
				// carry "hd" and "url", else the parse fails.
				if (vodseles != null && vodseles.isJsonArray()) {
					obj.vods = new ArrayList<PlayUrlInfo>();
					JsonArray jaa = vodseles.getAsJsonArray();
					if (jaa != null && jaa.size() > 0) {
						int leng = jaa.size();
						for (int k = 0; k < leng; k++) {
							JsonObject dJo = jaa.get(k).getAsJsonObject();
							PlayUrlInfo lc = new PlayUrlInfo();
							lc.bitrate = dJo.get("hd").getAsString();
							lc.playurl = dJo.get("url").getAsString();
							obj.vods.add(lc);
						}
					}
				}
				// Parsed after all fields, so a missing or unparseable Date header throws and
				// discards the filled object in favor of the failure message.
				obj.timestamp = TimeTools.getDateCompleteStr(DateUtils
						.parseDate(header.get("Date")).getTime());
			}
			// obj is non-null here, since any path that skips creating it throws first.
			Message message = Message.obtain();
			message.what = 56;
			message.arg1 = 10001;
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 57;
			msg.arg1 = 10002;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}
}
