/*
 * Builds the keyword search request URL and turns the server's JSON array of results into lists
 * grouped by content type, then hands them to the inherited handler. getRequestUrl URL-encodes the
 * "keyword" parameter into the request path. parseParam reads each array element into a
 * ListAmuseDO, including its episode ids and sub-items, and sorts it into per-type lists. It then
 * posts a LinkedHashMap of the non-empty lists in a single Message. Parse errors reach the caller
 * only through a failure Message.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SearchBuild 搜索请求
 */
public class SearchBuild extends BaseBuild {
    private final String TAG 					= SearchBuild.class.getName();

    /**
     * The handler may be null, in which case parseParam still builds its results but sends
     * nothing.
     */
    public SearchBuild(Handler handler) {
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
            result						= "http://clientapi.media.example/Phone/search/keyword/"+tempKey;
        }
        return result;
    }

    /**
     * Expects ele to be a JSON array of result objects. An element that is not a JSON object, a
     * non-numeric "drama", or any other exception outside the inner try blocks aborts the whole
     * parse, and the failure message is sent instead.
     */
    @Override
    public  boolean parseParam(JsonElement ele, Map<String, String> urlMap) {
        boolean result					= true;
        // Type lists are created lazily on first use, so a list stays null when no item of its
        // type arrives. Only non-empty lists reach the output map.
        List<ListAmuseDO> topAllList		= null;
        List<ListAmuseDO> filmList			= null;
        List<ListAmuseDO> tvList			= null;
        List<ListAmuseDO> cartoonList		= null;
        List<ListAmuseDO> varietyList		= null;
        List<ListAmuseDO> otherList		= null;

        // Stays null unless ele is a non-empty array; in that case the success message carries
        // null rather than an empty map.
        Map<String,Object> allList				= null;
        try {
            if (ele.isJsonArray()) {
                JsonArray subArray			= ele.getAsJsonArray();
                if (!subArray.isJsonNull() && subArray != null && subArray.size() > 0) {
                    int size 					= subArray.size();
                    // A LinkedHashMap keeps the put order used below, so keys come out as
                    // topAllList, tvList, cartoonList, filmList, varietyList, otherList, with
                    // absent ones skipped.
                    allList					= new LinkedHashMap<String, Object>();
                    for (int i = 0; i < size; i++) {
                        // getAsJsonObject throws on a non-object element, which ends the whole
                        // parse in the outer catch.
                        JsonObject obj 	= subArray.get(i).getAsJsonObject();
                        if (!obj.isJsonNull() && obj != null) {
                            // Every string field falls back to "" when absent or JSON null, so the
                            // later equals calls on vo.type never see null.
                            ListAmuseDO vo	= new ListAmuseDO();
                            if (obj.get("name") != null && !obj.get("name").isJsonNull()) {
                                vo.name		= obj.get("name").getAsString();
                            } else{
                                vo.name		= "";
                            }

                            if (obj.get("class") != null && !obj.get("class").isJsonNull()) {
                                vo.clas		= obj.get("class").getAsString();
                            } else{
                                vo.clas		= "";
                            }

                            if (obj.get("pic") != null && !obj.get("pic").isJsonNull()) {
                                vo.pic		= obj.get("pic").getAsString();
                            } else{
                                vo.pic		= "";
                            }

                            if (obj.get("intropic") != null && !obj.get("intropic").isJsonNull()) {
                                vo.intropic		= obj.get("intropic").getAsString();
                            } else{
                                vo.intropic		= "";
                            }

                            if (obj.get("type") != null && !obj.get("type").isJsonNull()) {
                                vo.type		= obj.get("type").getAsString();
                            } else{
                                vo.type		= "";
                            }
                            if (obj.get("info") != null && !obj.get("info").isJsonNull()) {
                                vo.info		= obj.get("info").getAsString();
                            } else{
                                vo.info		= "";
                            }
                            // a missing "drama" field counts as a complete series
                            if(obj.get("drama") == null || obj.get("drama") != null && !obj.get("drama").isJsonNull() && obj.get("drama").getAsInt() == 1){
                                vo.drama	= 1;
                            }
                            if (obj.get("actor") != null && !obj.get("actor").isJsonNull()) {
                                vo.actor		= obj.get("actor").getAsString();
                            } else{
                                vo.actor		= "";
                            }
                            if (obj.get("typestr") != null && !obj.get("typestr").isJsonNull()) {
                                vo.typestr		= obj.get("typestr").getAsString();
                            } else{
                                vo.typestr		= "";
                            }
                            if (obj.get("category") != null && !obj.get("category").isJsonNull()) {
                                vo.category		= obj.get("category").getAsString();
                            } else{
                                vo.category		= "";
                            }
                            // A "length" that cannot be read as a long is logged and leaves
                            // vo.length unassigned, without dropping the item.
                            if (obj.get("length") != null && !obj.get("length").isJsonNull()) {
                                try {
                                    vo.length	= obj.get("length").getAsLong();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else{
                                vo.length		= 0l;
                            }
                            if (obj.get("total_count") != null && !obj.get("total_count").isJsonNull()) {
                                vo.total_count		= obj.get("total_count").getAsString();
                            } else{
                                vo.total_count		= "";
                            }
                            if (obj.get("hits") != null && !obj.get("hits").isJsonNull()) {
                                vo.hits		= obj.get("hits").getAsString();
                            } else{
                                vo.hits		= "";
                            }

                            // Episode ids are copied in array order into vo.dramadatas, with ""
                            // for entries lacking "episodeid"; for example [{episodeid:"7"},{}]
                            // gives {"7",""}. A failure here, such as "dramadata" not being an
                            // array, is caught below, so vo.dramadatas stays unset but the item is
                            // still categorised.
                            try {
                                if(obj.get("dramadata") != null && !obj.get("dramadata").isJsonNull()){
                                    JsonArray dramadataarray = obj.getAsJsonArray("dramadata");
                                    if(dramadataarray != null && !dramadataarray.isJsonNull() && dramadataarray != null && dramadataarray.size() > 0){
                                        int dramaSize = dramadataarray.size();
                                        String[] dramadatas = new String[dramaSize];
                                        for(int f = 0; f < dramaSize; f++){
                                            JsonObject dramaObj 	= dramadataarray.get(f).getAsJsonObject();
                                            String episodeidString = "";
                                            if (dramaObj.get("episodeid") != null && !dramaObj.get("episodeid").isJsonNull()) {
                                                episodeidString		= dramaObj.get("episodeid").getAsString();
                                            } else{
                                                episodeidString		= "";
                                            }
                                            dramadatas[f] = episodeidString;
                                        }
                                        vo.dramadatas	= dramadatas;
                                    }

                                }
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e2) {
                                    throw e2;
                                }
                            }

                            // Sub-items become ArtsubsetDO objects whose name, pic, id, time, ym
                            // and info default to "". As with dramadata, a failure is caught,
                            // leaves vo.artsubsets unset, and still lets the item be categorised.
                            try {
                                if(obj.get("artsubsets") != null && !obj.get("artsubsets").isJsonNull()){
                                    JsonArray artsubsetsarray = obj.getAsJsonArray("artsubsets");
                                    if(artsubsetsarray != null && !artsubsetsarray.isJsonNull() && artsubsetsarray != null && artsubsetsarray.size() > 0){
                                        int artsubsetsSize = artsubsetsarray.size();
                                        List<ArtsubsetDO> artsubsets = new ArrayList<ArtsubsetDO>();
                                        if(!artsubsets.isEmpty()){
                                            artsubsets.clear();
                                        }
                                        for(int f = 0; f < artsubsetsSize; f++){
                                            JsonObject artsubsetsObj 	= artsubsetsarray.get(f).getAsJsonObject();
                                            ArtsubsetDO artsubsetDO = new ArtsubsetDO();
                                            if (artsubsetsObj.get("name") != null && !artsubsetsObj.get("name").isJsonNull()) {
                                                artsubsetDO.name		= artsubsetsObj.get("name").getAsString();
                                            } else{
                                                artsubsetDO.name		= "";
                                            }
                                            if (artsubsetsObj.get("pic") != null && !artsubsetsObj.get("pic").isJsonNull()) {
                                                artsubsetDO.pic		= artsubsetsObj.get("pic").getAsString();
                                            } else{
                                                artsubsetDO.pic		= "";
                                            }
                                            if (artsubsetsObj.get("id") != null && !artsubsetsObj.get("id").isJsonNull()) {
                                                artsubsetDO.id		= artsubsetsObj.get("id").getAsString();
                                            } else{
                                                artsubsetDO.id		= "";
                                            }
                                            if (artsubsetsObj.get("time") != null && !artsubsetsObj.get("time").isJsonNull()) {
                                                artsubsetDO.time		= artsubsetsObj.get("time").getAsString();
                                            } else{
                                                artsubsetDO.time		= "";
                                            }
                                            if (artsubsetsObj.get("ym") != null && !artsubsetsObj.get("ym").isJsonNull()) {
                                                artsubsetDO.ym		= artsubsetsObj.get("ym").getAsString();
                                            } else{
                                                artsubsetDO.ym		= "";
                                            }
                                            if (artsubsetsObj.get("info") != null && !artsubsetsObj.get("info").isJsonNull()) {
                                                artsubsetDO.info		= artsubsetsObj.get("info").getAsString();
                                            } else{
                                                artsubsetDO.info		= "";
                                            }
                                            artsubsets.add(artsubsetDO);
                                        }
                                        vo.artsubsets	= artsubsets;
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e2) {
                                    throw e2;
                                }
                            }


                            // Film and art items always go into topAllList and their own list.
                            // Cartoon and tv items go into both only when drama is 1. Any other
                            // type, including "", goes into otherList and topAllList. Example:
                            // film A, tv B with drama 0 and type "news" C give topAllList [A, C],
                            // filmList [A], otherList [C], plus an empty tvList that is dropped
                            // later.
                            if(!vo.type.equals("") && (vo.type.equals("cartoon") || vo.type.equals("tv") || vo.type.equals("film") || vo.type.equals("art") )){
                                // topAllList keeps arrival order across all types, so it follows
                                // the server order minus the filtered cartoon and tv items.
                                if(topAllList == null){
                                    topAllList = new ArrayList<ListAmuseDO>();
                                }
                                if(vo.type.equals("cartoon") || vo.type.equals("tv")){
                                    if(vo.drama == 1){
                                        topAllList.add(vo);
                                    }
                                }else{
                                    topAllList.add(vo);
                                }

                                if(vo.type.equals("cartoon")){
                                    if(cartoonList == null){
                                        cartoonList = new ArrayList<ListAmuseDO>();
                                    }
                                    if(vo.drama == 1){
                                        cartoonList.add(vo);
                                    }
                                }else if(vo.type.equals("tv")){
                                    if(tvList == null){
                                        tvList = new ArrayList<ListAmuseDO>();
                                    }
                                    if(vo.drama == 1){
                                        tvList.add(vo);
                                    }
                                }else if(vo.type.equals("film")){
                                    if(filmList == null){
                                        filmList = new ArrayList<ListAmuseDO>();
                                    }
                                    filmList.add(vo);
                                }else if(vo.type.equals("art")){
                                    if(varietyList == null){
                                        varietyList = new ArrayList<ListAmuseDO>();
                                    }
                                    varietyList.add(vo);
                                }
                            }else{
                                if(otherList == null){
                                    otherList = new ArrayList<ListAmuseDO>();
                                }
                                otherList.add(vo);

                                if(topAllList == null){
                                    topAllList = new ArrayList<ListAmuseDO>();
                                }
                                topAllList.add(vo);
                            }
                        }


                    }
                }
            }

            // Lists that were created but stayed empty are left out, such as tvList when every tv
            // item had drama other than 1. If every item was filtered out, the map is empty but
            // not null. A put runs only for a list with entries, which means allList was created
            // above.
            if(topAllList != null && !topAllList.isEmpty() ){
                allList.put("topAllList", topAllList);
            }
            if(tvList != null && !tvList.isEmpty() ){
                allList.put("tvList", tvList);
            }
            if(cartoonList != null && !cartoonList.isEmpty() ){
                allList.put("cartoonList", cartoonList);
            }
            if(filmList != null && !filmList.isEmpty() ){
                allList.put("filmList", filmList);
            }
            if(varietyList != null && !varietyList.isEmpty() ){
                allList.put("varietyList", varietyList);
            }
            if(otherList != null && !otherList.isEmpty() ){
                allList.put("otherList", otherList);
            }

            // Success uses what 18 and arg1 10001 with the map as obj, which may be null or empty.
            // The failure path below uses what 19 and arg1 10002 with a null obj. Without a
            // handler the result is discarded.
            Message message 		= Message.obtain();
            message.what			= 18;
            message.arg1 			= 10001;
            message.obj				= allList;
            if(handler != null)
                handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message 		= Message.obtain();
            message.what			= 19;
            message.arg1 			= 10002;
            message.obj				= null;
            if(handler != null)
                handler.sendMessage(message);
        }
        // Stays true on both the success and the failure path, so callers learn of failures only
        // through the handler message.
        return result;
    }
}
