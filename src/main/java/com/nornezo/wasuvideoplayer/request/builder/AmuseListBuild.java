/*
 * Requests a page of entries in a list category and turns the JSON array reply into a List of
 * ListAmuseDO for the handler. getRequestUrl builds the path from optional filter pieces and the
 * query from cid, sort, p and limit. parseParam fills each item and uses defaults for missing
 * fields. The handler gets CODE_AMUSE_SUCCESS with the list, or CODE_AMUSE_FAILED if any item
 * breaks parsing.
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
import com.nornezo.wasuvideoplayer.utils.TimeTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 综艺列表、动漫列表列表
 */
public class AmuseListBuild extends BaseBuild{
    private final String TAG=AmuseListBuild.class.getName();

    public AmuseListBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
		/* 综艺列表接口
		area、year、type 依次拼接到路径后
		cid、sort、p、limit 作为查询参数
		 */
		StringBuffer buffer = new StringBuffer();
		buffer.append( "http://clientapi.videoapp.example/Phone/listed2/cid/");

		// Every param value is cast to String, so a value of another type throws
		// ClassCastException out to the caller. area, year and type go onto the path unencoded and
		// must carry their own leading slash, as FilterBuild's values do; e.g. area "/area/A" and
		// cid "3" yield the base plus "/area/A?cid=3".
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
			String cid = (String) param.get("cid");
			// cid is appended unconditionally, while sort, p and limit are added only when
			// present; an empty string for one of them still adds an empty parameter.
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
			    // A reply that is not an array, or is an empty array, leaves list null and is
			    // still reported as success with a null obj.
			    if (pdata.isJsonArray()) {
                    JsonArray ja = pdata.getAsJsonArray();
					if (!ja.isJsonNull() && ja != null && ja.size() > 0) {
                        int size = ja.size();
						list = new ArrayList<ListAmuseDO>();
						for (int i = 0; i < size; i ++) {
							// An element that is not an object makes getAsJsonObject throw, which
							// fails the whole response instead of skipping that item.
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
                                    // A value containing "-" is treated as date text and converted
                                    // by TimeTools.converToDate to its getTime value. Any other
                                    // value must parse as a long, or the response fails.
                                    if(jo.get("updatetime").getAsString().contains("-")){
                                        obj.updatetime = TimeTools.converToDate(jo.get("updatetime").getAsString()).getTime();
                                    }else
                                        obj.updatetime = jo.get("updatetime").getAsLong();
                                } else {obj.updatetime = 0;}
								if (jo.get("info") != null && !jo.get("info").isJsonNull()) {
									obj.info = jo.get("info").getAsString();
								} else {obj.info = "";}
								if (jo.get("info") != null && !jo.get("info").isJsonNull()) {
									obj.info = jo.get("info").getAsString();
								} else {obj.info = "";}
                                list.add(obj);
							}
						}
					}
			    }
			Message message = Message.obtain();
			message.what = HttpRequestConstant.CODE_AMUSE_SUCCESS;
			message.arg1 = Request_Success;
			message.obj = list;
			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = HttpRequestConstant.CODE_AMUSE_FAILED;
			msg.arg1 = Request_Error;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		// Always returns true; the outcome reaches the caller only through the handler message.
		return true;
	}
}
