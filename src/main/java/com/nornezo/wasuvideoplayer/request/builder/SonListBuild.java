/*
 * Fetches a sub-list from a caller-supplied address and parses a nested JSON array into groups of
 * SonListDO items. getRequestUrl passes the given URL through unchanged. parseParam builds one
 * inner list for each inner array, reading name, pic, ym, info and id with "" defaults. The groups
 * go to the handler as a success message, or a failure message is sent when parsing throws.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.wasuvideoplayer.model.SonListDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述： 子列表的请求URL解析
 */
public class SonListBuild extends BaseBuild {

    private final String TAG = SonListBuild.class.getName();
    
    /**
     * 构造方法
     * 
     * @param handler
     */
    public SonListBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        String requestUrl = "";
        // The "url" value is used verbatim with no encoding, and the method returns an empty
        // string when it is absent.
        if (param != null && param.get("url") != null) {
            requestUrl = (String)param.get("url");
        }
        return requestUrl;
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try {

            List<List<SonListDO>> list = null;
            // A null, JSON-null or non-array root, or an empty array, leaves list null, and that
            // null is sent with the success codes.
            if (element != null && !element.isJsonNull()) {
                if (element.isJsonArray()) {
                    JsonArray ja = element.getAsJsonArray();
                    
                    if (ja == null || ja.size() <= 0) {
                        
                    } else {
                        int size = ja.size();
                        list = new ArrayList<List<SonListDO>>();
                        for (int i = 0; i < size; i++) {
                            JsonElement je = ja.get(i);
                            // Top-level entries that are not arrays are skipped, which shifts the
                            // positions of later groups. For example, [[a],{},[b]] yields two
                            // groups, and b's group sits at index 1.
                            if (je != null && je.isJsonArray()) {
                                JsonArray jaa = je.getAsJsonArray();
                                int len = jaa.size();
                                List<SonListDO> objList = new ArrayList<SonListDO>();
                                for (int j = 0; j < len; j++) {
                                    JsonElement jee = jaa.get(j);
                                    // Non-object elements inside a group are dropped. An inner
                                    // array with no usable objects still adds an empty group.
                                    if (jee != null && jee.isJsonObject()) {
                                        JsonObject jo = jee.getAsJsonObject();                                    
                                        SonListDO obj = new SonListDO();
                                        
                                        if (jo.get("name") != null && !jo.get("name").isJsonNull()) {
                                            obj.name = jo.get("name").getAsString();
                                        } else {
                                            obj.name = "";
                                        }
                                        
                                        if (jo.get("pic") != null && !jo.get("pic").isJsonNull()) {
                                            obj.pic = jo.get("pic").getAsString();
                                        } else {
                                            obj.pic = "";
                                        }
                                        
                                        if (jo.get("ym") != null && !jo.get("ym").isJsonNull()) {
                                            obj.ym = jo.get("ym").getAsString();
                                        } else {
                                            obj.ym = "";
                                        }
                                        
                                        if (jo.get("info") != null && !jo.get("info").isJsonNull()) {
                                            obj.info = jo.get("info").getAsString();
                                        } else {
                                            obj.info = "";
                                        }
                                        
                                        if (jo.get("id") != null && !jo.get("id").isJsonNull()) {
                                            obj.id = jo.get("id").getAsString();
                                        } else {
                                            obj.id = "";
                                        }

                                        objList.add(obj);
                                    }
                                }
                                list.add(objList);
                            }
                        }
                    }
                }
            }

            // Message what 54 with arg1 10001 marks success. The catch below sends what 55 with
            // arg1 10002, with a null obj.
            Message message = Message.obtain();
            message.what = 54;
            message.arg1 = 10001;
            message.obj = list;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 55;
            message.arg1 = 10002;
            message.obj = null;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
        // true is returned on both paths, so callers learn the outcome only from the handler
        // message.
        return true;
    }

}
