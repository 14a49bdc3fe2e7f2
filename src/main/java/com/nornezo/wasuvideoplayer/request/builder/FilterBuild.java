/*
 * Fetches the filter choices for one category id and turns them into one map per dimension, from
 * display key to URL path piece. The reply object may hold type, area and year arrays. Each
 * entry's key maps to a prefix plus the URL-encoded last segment of its url, giving pieces such as
 * "/year/X" shaped like the area, year and type segments the list builders append after cid. The
 * handler gets CODE_FILTER_SUCCESS with a map of those maps, or CODE_FILTER_FAILED.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.wasuvideoplayer.request.BaseBuild;
import com.nornezo.wasuvideoplayer.request.HttpRequestConstant;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 筛选条件（类型、地区、年份）
 */
public class FilterBuild extends BaseBuild{
    private final String TAG=FilterBuild.class.getName();

    public FilterBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // Without an id the URL is empty text; the id is cast to String and appended raw.
        return (param != null && param.get("id") != null ?
                "http://clientapi.videoapp.example/Phone/checkIndex/cid/" + (String) param.get("id") : "");
    }

    @Override
    public boolean parseParam(final JsonElement pdata, final Map<String, String> headers) {
        Map<String, Object> map = null;
		try {
            // A null or non-object reply leaves map null yet reports success; an object with none
            // of the arrays gives an empty map.
            if (pdata!=null && pdata.isJsonObject()) {
                JsonObject jo = pdata.getAsJsonObject();
                map = new HashMap<String, Object>();
                if (jo.get("type") != null && jo.get("type").isJsonArray()) {
                    JsonArray ja = jo.get("type").getAsJsonArray();
                    if (ja != null && ja.size() > 0) {
                        int size = ja.size();
                        Map<String,String> m = new HashMap<String, String>();
                        for (int i = 0; i < size; i++) {
                            // Each entry must be an object with "key" and "url", or an exception
                            // fails the whole reply. From url "a/b/c" only "c" is kept; with no
                            // slash, lastIndexOf gives -1 and the whole url is kept. URLEncoder
                            // encodes the segment as UTF-8 and turns spaces into "+". A repeated
                            // key keeps the last url.
                            JsonObject joo = ja.get(i).getAsJsonObject();
                            m.put(joo.get("key").getAsString(), "/typestr/" + URLEncoder.encode(joo.get("url").getAsString()
                                            .substring(joo.get("url").getAsString().lastIndexOf("/") + 1), "utf-8"));
                        }
                        map.put("type", m);
                    }
                }
                if (jo.get("area") != null && jo.get("area").isJsonArray()) {
                    JsonArray jaa = jo.get("area").getAsJsonArray();
                    if (jaa != null && jaa.size() > 0) {
                        int size = jaa.size();
                        Map<String,String> m = new HashMap<String, String>();
                        for (int i = 0; i < size; i ++) {
                            JsonObject joo = jaa.get(i).getAsJsonObject();
                            m.put(joo.get("key").getAsString(), "/area/" + URLEncoder.encode(joo.get("url").getAsString()
                                    .substring(joo.get("url").getAsString().lastIndexOf("/") + 1), "utf-8"));
                        }
                        map.put("area", m);
                    }
                }
                if (jo.get("year") != null && jo.get("year").isJsonArray()) {
                    JsonArray jay = jo.get("year").getAsJsonArray();
                    if (jay != null && jay.size() > 0) {
                        int size = jay.size();
                        // Year uses LinkedHashMap so its choices keep the server's order; type and
                        // area use HashMap, whose iteration order does not follow the reply.
                        Map<String,String> m = new LinkedHashMap<String, String>();
                        for (int i = 0; i < size; i ++) {
                            JsonObject joo = jay.get(i).getAsJsonObject();
                            m.put(joo.get("key").getAsString(), "/year/" + URLEncoder.encode(joo.get("url").getAsString()
                                    .substring(joo.get("url").getAsString().lastIndexOf("/") + 1), "utf-8"));
                        }
                        map.put("year", m);
                    }
                }
            }
			Message message = Message.obtain();
			message.what = HttpRequestConstant.CODE_FILTER_SUCCESS;
			message.arg1 = Request_Success;
			message.obj = map;
			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = HttpRequestConstant.CODE_FILTER_FAILED;
			msg.arg1 = Request_Error;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}
}
