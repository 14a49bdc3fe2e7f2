/*
 * Requests the fixed hot-keyword URL and parses the JSON array response into SearchSuggestionDO
 * items holding a name and url. The resulting list is posted as a Message to the handler given at
 * construction.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.wasuvideoplayer.model.SearchSuggestionDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SearchHotBuild 热搜建议请求
 */
public class SearchHotBuild extends BaseBuild {
    private final String TAG 					= SearchHotBuild.class.getName();

    public SearchHotBuild(Handler handler) {
        super(handler);
    }

    /**
     * Ignores param; every call returns the same URL.
     */
    @Override
    public String getRequestUrl(Map<String, Object> param) {
        String result					= "http://clientapi.media.example/Phone/hotKeywords";
        return result;
    }

    @Override
    public  boolean parseParam(JsonElement ele, Map<String, String> urlMap) {
        boolean result					= true;
        List<SearchSuggestionDO> lists	= null;
        try {
            SearchSuggestionDO vo		= null;
            JsonArray subArray		= ele.getAsJsonArray();
            if (subArray != null && !subArray.isJsonNull() && subArray.size() > 0) {
                int leng 				= subArray.size();
                lists					= new ArrayList<SearchSuggestionDO>();
                for (int i = 0; i < leng; i++) {
                    JsonObject obj 	= subArray.get(i).getAsJsonObject();
                    if (obj != null && !obj.isJsonNull()) {
                        // A missing or JSON-null name or url becomes "".
                        vo	= new SearchSuggestionDO();
                        if (obj.get("name") != null && !obj.get("name").isJsonNull()) {
                            vo.name		= obj.get("name").getAsString();
                        } else{
                            vo.name		= "";
                        }

                        if (obj.get("url") != null && !obj.get("url").isJsonNull()) {
                            vo.url		= obj.get("url").getAsString();
                        } else{
                            vo.url		= "";
                        }
                    }
                    lists.add(vo);
                }
            }
            Message message 		= Message.obtain();
            message.what			= 38;
            message.arg1 			= 10001;
            message.obj				= lists;
            if(handler != null)
                handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message 		= Message.obtain();
            message.what			= 39;
            message.arg1 			= 10002;
            message.obj				= null;
            if(handler != null)
                handler.sendMessage(message);
        }
        return result;
    }
}
