/*
 * Builds the category listing URL from filter values and parses the response array into
 * ListAmuseDO items for a list page. getRequestUrl joins the area, year and type filters into the
 * path and adds the cid, sort, p and limit values as query parameters. parseParam fills name,
 * pictures, episode ids, serialize, updatetime and info for each entry and sends the list to the
 * handler. It sends a failure message instead when anything throws.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述： 全部列表页的请求URL解析
 */
public class SeriesListBuild extends BaseBuild {

    private final String TAG = SeriesListBuild.class.getName();
    /**
     * 构造方法
     */
    public SeriesListBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        
        // With a null param map, the URL ends right after the "cid/" segment.
        StringBuffer sb = new StringBuffer();
        sb.append("http://clientapi.vodservice.example/Phone/listed2/").append("cid/");
        
        String area;
        if (param != null) {
            // area, year and type are appended back to back with no separator, and empty strings
            // are skipped. For example, area "1", year "2", type "3", cid "5" and p "2" give
            // ".../cid/123?cid=5&p=2".
            if (param.get("area") != null) {
                area = (String)param.get("area");
                if (!area.equals("")) {
                    sb.append(area);
                }
            }
            
            if (param.get("year") != null) {
                String year = (String)param.get("year");
                if (!year.equals("")) {
                    sb.append(year);
                }
            }
            
            String typestr;
            if (param.get("type") != null) {
                typestr = (String)param.get("type");
                if (!typestr.equals("")) {
                    sb.append(typestr);
                }
            }
            
            // cid is read without a presence check. When the key is missing, string concatenation
            // appends the text null. The cast also requires every value read here to be a String.
            String cid = (String)param.get("cid");
            sb.append("?cid=" + cid);

            String sort;
            // sort, p and limit are appended only when their key is present, and their values are
            // not URL-encoded.
            if (param.get("sort") != null) {
                sort = (String)param.get("sort");
                sb.append("&sort=" + sort);
            }

            String p;
            if (param.get("p") != null) {
                p = (String)param.get("p");
                sb.append("&p=" + p);
            }

            String limit;
            if (param.get("limit") != null) {
                limit = (String)param.get("limit");
                sb.append("&limit=" + limit);
            }
        }
        return sb.toString();
    }


    @Override
    public boolean parseParam(JsonElement element, 
            Map<String, String> header) {
        try {
            List<ListAmuseDO> list = null;
            // A root that is not an array skips parsing, and a null list is sent with the success
            // codes.
            if (!element.isJsonArray() || element.isJsonNull()) {
            } else {
                JsonArray ja = element.getAsJsonArray();
                if (ja.isJsonNull() || ja == null || ja.size() <= 0) {
                    
                } else {
                    int size = ja.size();
                    list = new ArrayList<ListAmuseDO>();
                    
                    for (int i = 0; i < size; i++) {
                        ListAmuseDO obj = null;
                        // Null or JSON-null entries are skipped, so the list can be shorter than
                        // the response array.
                        if (ja.get(i) == null || ja.get(i).isJsonNull()) {
                            continue;
                        }
                        JsonObject jo = ja.get(i).getAsJsonObject();
                        if (jo.isJsonNull() || jo == null) {
                            continue;
                        }
                        
                        obj = new ListAmuseDO();
                        
                        if (jo.get("name") != null && !jo.get("name").isJsonNull()) {
                            obj.name = jo.get("name").getAsString();
                        } else {
                            obj.name = "";
                        }
                        
                        if (jo.get("intropic") != null && !jo.get("intropic").isJsonNull()) {
                            obj.intropic = jo.get("intropic").getAsString();
                        } else {
                            obj.intropic = "";
                        }
                        
                        if (jo.get("pic") != null && !jo.get("pic").isJsonNull()) {
                            obj.pic = jo.get("pic").getAsString();
                        } else {
                            obj.pic = "";
                        }
                        
                        if (jo.get("dramadata") != null && jo.get("dramadata") != null &&
                                !jo.get("dramadata").isJsonNull()) {

                            // dramadata arrives as text that is itself JSON. All double quotes are
                            // stripped before it is parsed again. For example, "[\"12\",\"13\"]"
                            // becomes [12,13], and getAsString then yields "12" and "13". Text
                            // that does not parse as an array throws into the outer catch and
                            // fails the whole response.
                            String str = jo.get("dramadata").getAsString();
                            str = str.replaceAll("\"","");

                            if (str != null && !"".equals(str)) {
                                JsonParser parser1 = new JsonParser();
                                JsonElement element1 =parser1.parse(str);
                                JsonArray dramas = element1.getAsJsonArray();
                                obj.dramadata = new ArrayList<String>();
                                for (int n = 0; n < dramas.size(); n++) {
                                    obj.dramadata.add(dramas.get(n).getAsString());
                                }
                            }
                        } else {
                            // An absent or JSON-null dramadata gives null, while an empty string
                            // leaves the field as the new object holds it.
                            obj.dramadata = null;
                        }
                        
                        if (jo.get("serialize") != null && !jo.get("serialize").isJsonNull()) {
                            obj.serialize = jo.get("serialize").getAsString();
                        } else {
                            obj.serialize = "";
                        }
                        
                        if (jo.get("updatetime") != null && !jo.get("updatetime").isJsonNull()) {
                            // A non-numeric updatetime makes getAsLong throw, which fails the
                            // whole response instead of only this item.
                            obj.updatetime = jo.get("updatetime").getAsLong();
                        } else {
                            obj.updatetime = 0;
                        }
                        
                        if (jo.get("info") != null && !jo.get("info").isJsonNull()) {
                            obj.info = jo.get("info").getAsString();
                        } else {
                            obj.info = "";
                        }
                        list.add(obj);
                    }
                }
            }
            // Message what 22 with arg1 10001 marks success. The catch below sends what 23 with
            // arg1 10002 and a null obj.
            Message message = Message.obtain();
            message.what = 22;
            message.arg1 = 10001;
            message.obj = list;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 23;
            message.arg1 = 10002;
            message.obj = null;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
        return true;
    }

}
