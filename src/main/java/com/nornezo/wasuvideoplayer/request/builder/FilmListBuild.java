/*
 * Requests a page of films and turns the JSON array reply into a List of ListAmuseDO, reported
 * with CODE_FILMLIST_SUCCESS or CODE_FILMLIST_FAILED. getRequestUrl joins optional path filters
 * and query parameters. parseParam copies name, intropic, pic, updatetime and info, with "" or 0
 * as defaults.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;
import com.nornezo.wasuvideoplayer.request.HttpRequestConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 电影列表
 */
public class FilmListBuild extends BaseBuild{
    private final String TAG=FilmListBuild.class.getName();

    public FilmListBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
		/* 电影列表接口
		area、year、type 依次拼接到路径后
		cid、sort、p、limit 作为查询参数
		 */
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://clientapi.videoapp.example/Phone/listed2/cid/");

		// Values must be Strings. area, year and type are appended raw in that order and need
		// their own leading slash; empty strings for them are skipped.
		if (param != null) {
			if (param.get("area") != null) {
				String area = (String) param.get("area");
				if (!area.equals("")) {
					buffer.append(area);
				}
			}
			if (param.get("year") != null) {
				String year = (String) param.get("year");
				if (!year.equals("")) {
					buffer.append(year);
				}
			}
			if (param.get("type") != null) {
				String typestr = (String) param.get("type");
				if (!typestr.equals("")) {
					buffer.append(typestr);
				}
			}
			// cid always lands in the query. sort, p and limit are added only when non-null, and
			// an empty one still adds the parameter.
			String cid = (String) param.get("cid");
			buffer.append("?cid=" + cid);
            if (param.get("sort") != null) {
                String sort = (String) param.get("sort");
                buffer.append("&sort=" + sort);
            }
            if (param.get("p") != null) {
                String p = (String) param.get("p");
                buffer.append("&p=" + p);
            }
            if (param.get("limit") != null) {
                String limit = (String) param.get("limit");
                buffer.append("&limit=" + limit);
            }
		}
		return buffer.toString();
    }

    @Override
    public boolean parseParam(final JsonElement pdata, final Map<String, String> headers) {
		List<ListAmuseDO> list = null;
		try {
			    // A non-array or empty reply reports success with a null list, so the handler has
			    // to treat null as no data.
			    if (pdata.isJsonArray()) {
                    JsonArray ja = pdata.getAsJsonArray();
					if (!ja.isJsonNull() && ja != null && ja.size() > 0) {
                        int size = ja.size();
						list = new ArrayList<ListAmuseDO>();
						for (int i = 0; i < size; i ++) {
							// An element that is not an object throws here and turns the whole
							// reply into CODE_FILMLIST_FAILED.
							JsonObject jo = ja.get(i).getAsJsonObject();
							if (!jo.isJsonNull() && jo != null) {
								ListAmuseDO obj = new ListAmuseDO();
								if (jo.get("name") != null && !jo.get("name").isJsonNull()) {
									obj.name = jo.get("name").getAsString();
								} else {obj.name = "";}
                                if (jo.get("intropic") != null && !jo.get("intropic").isJsonNull()) {
                                    obj.intropic = jo.get("intropic").getAsString();
                                } else {obj.intropic = "";}
                                if (jo.get("pic") != null && !jo.get("pic").isJsonNull()) {
                                    obj.pic = jo.get("pic").getAsString();
                                } else {obj.pic = "";}
                                if (jo.get("updatetime") != null && !jo.get("updatetime").isJsonNull()) {
                                    // updatetime must be numeric. Unlike AmuseListBuild there is
                                    // no date-text branch, so a formatted date string throws
                                    // NumberFormatException and fails the whole response.
                                    obj.updatetime = jo.get("updatetime").getAsLong();
                                } else {obj.updatetime = 0;}
								if (jo.get("info") != null && !jo.get("info").isJsonNull()) {
									obj.info = jo.get("info").getAsString();
								} else {obj.info = "";}
                                // Items keep the order the server sent them in.
                                list.add(obj);
							}
						}
					}
			    }
			Message message = Message.obtain();
			message.what = HttpRequestConstant.CODE_FILMLIST_SUCCESS;
			message.arg1 = Request_Success;
			message.obj = list;
			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = HttpRequestConstant.CODE_FILMLIST_FAILED;
			msg.arg1 = Request_Error;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		// Returns true whatever the outcome; callers learn the result from the handler.
		return true;
	}
}
