/*
 * Builds the keyword-suggestion request URL and parses the response array into SearchSuggestionDO
 * name/url pairs. The list goes to the handler as a success message, or a failure message is sent
 * when parsing throws.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.wasuvideoplayer.model.SearchSuggestionDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述： 搜索推荐列表请求URL解析
 */
public class SearchSuggestionBuild extends BaseBuild {

    private final String TAG = SearchSuggestionBuild.class.getName();
    /**
     * 构造方法
     */
    public SearchSuggestionBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // Without a "keyword" entry the method returns an empty string rather than a URL.
        String requestUrl = "";
        if (param != null && param.get("keyword") != null) {
            String name = (String)param.get("keyword");
            try {
                // The keyword is form-encoded as one path segment, so "a b" becomes "a+b". If
                // encoding throws, the raw keyword is appended unchanged.
                name = URLEncoder.encode(name,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            requestUrl = "http://clientapi.vodservice.example/Phone/getKeyword/k/" + name;
        }
        return requestUrl;
    }

    @Override
    public boolean parseParam(JsonElement element,
            Map<String, String> header) {
        
        try {
            SearchSuggestionDO obj = null;
            // The root must itself be an array. An object root makes getAsJsonArray throw into the
            // catch and sends the failure message.
            JsonArray ja = element.getAsJsonArray();
            List<SearchSuggestionDO> list = null;
            if (!(ja == null || ja.isJsonNull() || ja.size() <= 0)) {
                int leng = ja.size();
                list = new ArrayList<SearchSuggestionDO>();
                for (int i = 0; i < leng; i++) {
                    JsonObject jo = ja.get(i).getAsJsonObject();
                    if (jo != null && !jo.isJsonNull()) {
                        obj = new SearchSuggestionDO();
                        if (jo.get("name") != null && !jo.get("name").isJsonNull()) {
                            obj.name = jo.get("name").getAsString();
                        } else {
                            obj.name = "";
                        }

                        if (jo.get("url") != null && !jo.get("url").isJsonNull()) {
                            obj.url = jo.get("url").getAsString();
                        } else {
                            obj.url = "";
                        }
                    }
                    list.add(obj);
                }
            }
            // An empty array leaves list null, and that null still goes out with the success
            // codes.
            Message message = Message.obtain();
            message.what = 36;
            message.arg1 = 10001;
            message.obj = list;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 37;
            message.arg1 = 10002;
            message.obj = null;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
        return true;
    }

}
