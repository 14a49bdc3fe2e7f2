/*
 * Fetches keyword suggestions for a typed search term. getRequestUrl puts the URL-encoded
 * "keyword" parameter into the request path. parseParam maps each object in the JSON array
 * response to a SearchKeyworkDO through its setters and posts the list to the handler given at
 * construction. Failures surface only as a handler message, since parseParam returns true on every
 * path.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.wasuvideoplayer.model.SearchKeyworkDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SearchKeywordBuild 搜索关键字请求
 */
public class SearchKeywordBuild extends BaseBuild {
    private final String TAG 					= SearchKeywordBuild.class.getName();

    public SearchKeywordBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        String result					= "";
        if (param != null && param.get("keyword") != null) {
            String tempKey				= (String) param.get("keyword");
            try {
                tempKey = URLEncoder.encode(tempKey, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            result						= "http://clientapi.media.example/Phone/getKeyword/k/"+tempKey;
        }
        return result;
    }

    @Override
    public  boolean parseParam(JsonElement ele, Map<String, String> urlMap) {
        boolean result					= true;
        List<SearchKeyworkDO> lists		= null;
        try {
            if (ele.isJsonArray()) {
                JsonArray subArray			= ele.getAsJsonArray();
                if (!subArray.isJsonNull() && subArray != null && subArray.size() > 0) {
                    int size 					= subArray.size();
                    lists					= new ArrayList<SearchKeyworkDO>();
                    for (int i = 0; i < size; i++) {
                        JsonObject obj 	= subArray.get(i).getAsJsonObject();
                        if (!obj.isJsonNull() && obj != null) {
                            SearchKeyworkDO vo	= new SearchKeyworkDO();
                            // Each field defaults to "" when missing or JSON null, and the JSON
                            // key "class" is stored through setClassX.
                            if (obj.get("name") != null && !obj.get("name").isJsonNull()) {
                                vo.setName(obj.get("name").getAsString());
                            } else{
                                vo.setName("");
                            }
                            if (obj.get("class") != null && !obj.get("class").isJsonNull()) {
                                vo.setClassX(obj.get("class").getAsString());
                            } else{
                                vo.setClassX("");
                            }
                            if (obj.get("url") != null && !obj.get("url").isJsonNull()) {
                                vo.setUrl(obj.get("url").getAsString());
                            } else{
                                vo.setUrl("");
                            }
                            if (obj.get("type") != null && !obj.get("type").isJsonNull()) {
                                vo.setType(obj.get("type").getAsString());
                            } else{
                                vo.setType("");
                            }
                            // Items are appended in server order, one per object element.
                            lists.add(vo);
                        }
                    }

                }
            }
            Message message 		= Message.obtain();
            message.what			= 84;
            message.arg1 			= 10001;
            message.obj				= lists;
            if(handler != null)
                handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message 		= Message.obtain();
            message.what			= 85;
            message.arg1 			= 10002;
            message.obj				= null;
            if(handler != null)
                handler.sendMessage(message);
        }
        return result;
    }
}
