/*
 * Turns the hot-search response into grouped recommendation lists and hands the result to a UI
 * Handler as a Message. getRequestUrl supplies a fixed endpoint, and parseParam reads each entry
 * of the "datas" array into a ListAmuseDO, including its episode ids and variety sub-items. Each
 * item is then sorted by its type into an overall list and per-type lists, which are put into a
 * map under fixed keys. The only output is the message sent to the handler passed to the
 * constructor: a success message carrying the map, or a failure message when any exception escapes
 * parsing.
 */
package com.nornezo.wasuvideoplayer.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.wasuvideoplayer.model.ArtsubsetDO;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.request.BaseBuild;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 热搜的URL解析类
 */
public class SearchRecomBuild extends BaseBuild {

    private final String TAG = SearchRecomBuild.class.getName();
    /**
     * 构造方法
     */
    public SearchRecomBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // The param map is ignored, so every call returns the same address whatever the caller
        // passes.
        String requestUrl = "http://clientapi.vodservice.example/Phone/getSearchRecom";
        return requestUrl;
    }

    @Override
    public boolean parseParam(JsonElement element,
            Map<String, String> header) {
        
        try {
            // Each group list stays null until the first item that belongs to it arrives, so
            // groups with no items never get a list object.
            List<ListAmuseDO> otherList = null, topAllList = null;
            List<ListAmuseDO> varietyList = null, cartoonList = null;
            List<ListAmuseDO> filmList = null ,tvList = null;
            JsonObject parentObj = element.getAsJsonObject();
            
            // A root that is not an object, or a "datas" value that is not an array, makes these
            // calls throw into the outer catch and produces the failure message. A missing "datas"
            // key gives null here and leaves hashmap null.
            JsonArray ja = parentObj.getAsJsonArray("datas");
            // 数据为空时仍以成功消息发送空结果
            Map<String,Object> hashmap = null;
            if (ja == null || !ja.isJsonArray() || ja.isJsonNull() ||
                    ja.size() <= 0) {
                    
            } else {
                int lenth = ja.size();
                // LinkedHashMap keeps the order of the puts at the end, so iteration yields
                // topAllList, tvList, cartoonList, filmList, varietyList, otherList, skipping any
                // key that was not put.
                hashmap = new LinkedHashMap<String,Object>();
                    
                for (int i = 0; i < lenth; i++) {
                    ListAmuseDO obj = null;
                    // getAsJsonObject throws IllegalStateException for an entry that is not a JSON
                    // object, which abandons the whole parse and sends the failure message rather
                    // than skipping that entry.
                    JsonObject object = ja.get(i).getAsJsonObject();
                    if (object.isJsonNull() || object == null) {
                        continue;
                    } else {
                        obj = new ListAmuseDO();
                        
                        // Missing or JSON-null text fields become "", so obj.type in particular is
                        // never null when the classification below calls equals on it.
                        if (object.get("name") != null && !object.get("name").isJsonNull()) {
                            obj.name = object.get("name").getAsString();
                        } else {
                            obj.name = "";
                        }
                        
                        if (object.get("class") != null && !object.get("class").isJsonNull()) {
                            obj.clas = object.get("class").getAsString();
                        } else {
                            obj.clas = "";
                        }

                        if (object.get("pic") != null && !object.get("pic").isJsonNull()) {
                            obj.pic = object.get("pic").getAsString();
                        } else {
                            obj.pic = "";
                        }

                        if (object.get("intropic") != null && !object.get("intropic").isJsonNull()) {
                            obj.intropic = object.get("intropic").getAsString();
                        } else {
                            obj.intropic = "";
                        }

                        if (object.get("type") != null && !object.get("type").isJsonNull()) {
                            obj.type = object.get("type").getAsString();
                        } else {
                            obj.type = "";
                        }

                        if (object.get("info") != null && !object.get("info").isJsonNull()) {
                            obj.info = object.get("info").getAsString();
                        } else {
                            obj.info = "";
                        }

                        // 没有drama字段或drama为1时记为1
                        if (object.get("drama") == null || (object.get("drama")!= null && 
                                !object.get("drama").isJsonNull() && object.get("drama").getAsInt() == 1)) {
                            // Worked cases: no "drama" key gives 1, and "drama":1 gives 1.
                            // "drama":0 or "drama":null leaves obj.drama as the new object holds
                            // it. A value that getAsInt cannot read throws into the outer catch
                            // and fails the whole response.
                            obj.drama = 1;
                        } 
                        
                        if (object.get("actor") != null && !object.get("actor").isJsonNull()) {
                            obj.actor = object.get("actor").getAsString();
                        } else {
                            obj.actor = "";
                        }
                        
                        if (object.get("typestr") != null && !object.get("typestr").isJsonNull()) {
                            obj.typestr = object.get("typestr").getAsString();
                        } else {
                            obj.typestr = "";
                        }

                        if (object.get("category") != null && !object.get("category").isJsonNull()) {
                            obj.category = object.get("category").getAsString();
                        } else {
                            obj.category = "";
                        }
                        
                        if (object.get("length") != null && !object.get("length").isJsonNull()) {
                            // A length that cannot be read as a long is only printed. obj.length
                            // keeps its initial value and the rest of the item is still parsed,
                            // while an absent key sets 0.
                            try {
                                obj.length = object.get("length").getAsLong();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            obj.length = 0;
                        }
                        
                        // 解析剧集ID列表
                        if (object.get("dramadata") != null && !object.get("dramadata").isJsonNull()) {
                            try {
                                // The local catch means a "dramadata" that is not an array, or
                                // holds a non-object element, only drops dramadatas for this item,
                                // and the item itself is still classified.
                                JsonArray dramadataarray = object.getAsJsonArray("dramadata");
                                if (dramadataarray != null && !dramadataarray.isJsonNull() &&
                                        dramadataarray != null && dramadataarray.size() > 0) {
                                    int len = dramadataarray.size();
                                    String[] dramas = new String[len];
                                    for (int f = 0; f < len; f++) {
                                        JsonObject dramaobject = dramadataarray.get(f).getAsJsonObject();
                                        if (dramaobject.get("episodeid") != null && 
                                                !dramaobject.get("episodeid").isJsonNull()) {
                                            dramas[f] = dramaobject.get("episodeid").getAsString();
                                        } else {
                                            // A missing id becomes "" instead of being skipped, so
                                            // slot f always matches element f. For example,
                                            // [{"episodeid":"e1"},{}] gives ["e1",""].
                                            dramas[f] = "";
                                        }
                                    }
                                    obj.dramadatas = dramas;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                        }
                        
                        //处理综艺节目
                        try {
                            // Any exception while reading sub-items, such as a non-object element,
                            // discards the whole partial list because obj.artsubsets is assigned
                            // only after the loop finishes. The item itself is still kept.
                            if (object.get("artsubsets") != null && !object.get("artsubsets").isJsonNull()) {
                                JsonArray artsubsetsarray = object.getAsJsonArray("artsubsets");
                                if (artsubsetsarray != null && !artsubsetsarray.isJsonNull() && 
                                        artsubsetsarray != null && artsubsetsarray.size() > 0) {
                                    int artsubsetsLeng = artsubsetsarray.size();
                                    List<ArtsubsetDO> artsubsets = new ArrayList<ArtsubsetDO>();
                                    if (!artsubsets.isEmpty()) {
                                        artsubsets.clear();
                                    }
                                    
                                    for (int f = 0; f < artsubsetsLeng; f++) {
                                        ArtsubsetDO artsubsetdo = null;
                                        JsonObject artsubsetsobject = artsubsetsarray.get(f).getAsJsonObject();
                                        artsubsetdo = new ArtsubsetDO();
                                        
                                        if (artsubsetsobject.get("name") != null && 
                                                !artsubsetsobject.get("name").isJsonNull()) {
                                            artsubsetdo.name = artsubsetsobject.get("name").getAsString();
                                        } else {
                                            artsubsetdo.name = "";
                                        }
                                        
                                        if (artsubsetsobject.get("pic") != null && 
                                                !artsubsetsobject.get("pic").isJsonNull()) {
                                            artsubsetdo.pic = artsubsetsobject.get("pic").getAsString();
                                        } else {
                                            artsubsetdo.pic = "";
                                        }
                                        
                                        if (artsubsetsobject.get("id") != null && 
                                                !artsubsetsobject.get("id").isJsonNull()) {
                                            artsubsetdo.id = artsubsetsobject.get("id").getAsString();
                                        } else {
                                            artsubsetdo.id = "";
                                        }
                                        
                                        if (artsubsetsobject.get("time") != null && 
                                                !artsubsetsobject.get("time").isJsonNull()) {
                                            artsubsetdo.time = artsubsetsobject.get("time").getAsString();
                                        } else {
                                            artsubsetdo.time = "";
                                        }
                                        
                                        if (artsubsetsobject.get("ym") != null && 
                                                !artsubsetsobject.get("ym").isJsonNull()) {
                                            artsubsetdo.ym = artsubsetsobject.get("ym").getAsString();
                                        } else {
                                            artsubsetdo.ym = "";
                                        }
                                        
                                        if (artsubsetsobject.get("info") != null && 
                                                !artsubsetsobject.get("info").isJsonNull()) {
                                            artsubsetdo.info = artsubsetsobject.get("info").getAsString();
                                        } else {
                                            artsubsetdo.info = "";
                                        }
                                        
                                        artsubsets.add(artsubsetdo);
                                    }
                                    obj.artsubsets = artsubsets;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only the four types cartoon, tv, film and art reach this branch. Every
                        // other value, including "", falls to the else branch at the bottom.
                        if (!obj.type.equals("") && (obj.type.equals("cartoon") ||
                            obj.type.equals("tv") || obj.type.equals("film") || 
                            obj.type.equals("art"))) {
                            if (topAllList == null) {
                                topAllList = new ArrayList<ListAmuseDO>();
                            }
                            
                            // film and art items always join topAllList, while cartoon and tv join
                            // only when drama is 1. For example, a "tv" item with "drama":0 ends
                            // up in no list at all.
                            if (!obj.type.equals("cartoon") && !obj.type.equals("tv")) {
                                topAllList.add(obj);
                            } else if (obj.drama == 1) {
                                topAllList.add(obj);
                            }
                            
                            if (obj.type.equals("cartoon")) {
                                // The list is created before the drama check, so it can exist yet
                                // stay empty when every cartoon has drama other than 1. The
                                // isEmpty checks below keep such lists out of the map.
                                if (cartoonList == null) {
                                    cartoonList = new ArrayList<ListAmuseDO>();
                                }
                                if (obj.drama == 1) {
                                    cartoonList.add(obj);
                                }
                            } else if (obj.type.equals("tv")) {
                                if (tvList == null) {
                                    tvList = new ArrayList<ListAmuseDO>();
                                }
                                if (obj.drama == 1) {
                                    tvList.add(obj);
                                }
                            } else if (obj.type.equals("film")) {
                                if (filmList == null) {
                                    filmList = new ArrayList<ListAmuseDO>();
                                }
                                filmList.add(obj);
                            } else if (obj.type.equals("art")) {
                                if (varietyList == null) {
                                    varietyList = new ArrayList<ListAmuseDO>();
                                }
                                varietyList.add(obj);
                            }
                        } else {
                            // Unrecognised types go both to otherList and to topAllList, so
                            // topAllList holds every item except cartoon and tv items whose drama
                            // is not 1.
                            if (otherList == null) {
                                otherList = new ArrayList<ListAmuseDO>();
                            }
                            otherList.add(obj);

                            if (topAllList == null) {
                                topAllList = new ArrayList<ListAmuseDO>();
                            }
                            topAllList.add(obj);
                        }
                    }
                }
                // Only non-empty lists are put, so a missing key tells the receiver that the group
                // has no items.
                if (topAllList != null && !topAllList.isEmpty()) {
                    hashmap.put("topAllList", topAllList);
                }
                if (tvList != null && !tvList.isEmpty()) {
                    hashmap.put("tvList", tvList);
                }
                if (cartoonList != null && !cartoonList.isEmpty()) {
                    hashmap.put("cartoonList", cartoonList);
                }
                if (filmList != null && !filmList.isEmpty()) {
                    hashmap.put("filmList", filmList);
                }
                if (varietyList != null && !varietyList.isEmpty()) {
                    hashmap.put("varietyList", varietyList);
                }
                if (otherList != null && !otherList.isEmpty()) {
                    hashmap.put("otherList", otherList);
                }
            }
            // The success message is sent even when hashmap is null, which happens when "datas" is
            // missing or an empty array, as the comment above the map notes.
            Message message = Message.obtain();
            message.what = 86;
            message.arg1 = 10001;
            message.obj = hashmap;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure path always carries a null obj, so the receiver must tell the two
            // outcomes apart by what and arg1, not by the payload.
            Message message = Message.obtain();
            message.what = 87;
            message.arg1 = 10002;
            message.obj = null;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
        // The method returns true on both paths, so the parse result reaches the app only through
        // the handler. With a null handler, nothing is delivered.
        return true;
    }

}
