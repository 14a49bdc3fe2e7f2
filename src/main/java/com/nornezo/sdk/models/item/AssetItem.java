/*
 * A media asset model filled either by Gson, through the @SerializedName mappings, or by hand from
 * a JSONObject. The JSONObject constructor copies each present key and builds nested AdExtendsItem
 * and LiveListBillItem objects. It also turns hit or hits text into an int and converts the
 * dramadata and artsubsets arrays into item lists. Episodes are sorted through
 * BaseBean.sortEpisodes, with the direction chosen by comparing the list size with total_count.
 * desc starts as an empty string and is replaced only when abstract is present.
 */
package com.nornezo.sdk.models.item;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.BaseBean;
import com.nornezo.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资产
 */
public class AssetItem extends BaseBean {

    public String id, pic, intropic, vodfee_type, updatetime,
            url, info, fee, title, type, typestr, director, actor, source,
            category;
    /**
     * abstract and class are Java keywords, so these JSON names map onto desc and classname.
     */
    @SerializedName("abstract")
    public String desc;
    @SerializedName("class")
    public String classname;
    public List<AssetDramaItem> dramadata;
    public List<ArtSubsetItem> artsubsets;
    public AdExtendsItem ad_extends;
    public LiveListBillItem livebill;
    public int hits;

    public String wap_url, column_url, uptime, total_count, episode_select, series;
    public int drama, length;

    /**
     * desc starts empty rather than null, while every other field keeps its Java default.
     */
    public AssetItem(){
        this.desc = "";
    }

    @SneakyThrows
    public AssetItem(JSONObject jsonObject){
        this.desc = "";

        if (!isMissing(jsonObject, "id")) this.id = jsonObject.optString("id");
        // name is read before title, so title wins when both keys are present.
        if (!isMissing(jsonObject, "name")) this.title = jsonObject.optString("name");
        if (!isMissing(jsonObject, "title")) this.title = jsonObject.optString("title");
        if (!isMissing(jsonObject, "pic")) this.pic = jsonObject.optString("pic");
        if (!isMissing(jsonObject, "intropic")) this.intropic = jsonObject.optString("intropic");
        if (!isMissing(jsonObject, "vodfee_type")) this.vodfee_type = jsonObject.optString("vodfee_type");
        if (!isMissing(jsonObject, "abstract")) this.desc = jsonObject.optString("abstract");
        // When ad_extends is present but not a JSON object, optJSONObject returns null and the
        // field stays null.
        if (!isMissing(jsonObject, "ad_extends")){
            JSONObject ad_obj = jsonObject.optJSONObject("ad_extends");
            if (ad_obj != null) this.ad_extends = new AdExtendsItem(ad_obj);
        }

        if (!isMissing(jsonObject, "updatetime")) this.updatetime = jsonObject.optString("updatetime");
        if (!isMissing(jsonObject, "livebill")) {
            JSONObject livebill_obj = jsonObject.optJSONObject("livebill");
            if (livebill_obj != null) this.livebill = new LiveListBillItem(livebill_obj);
        }
        if (!isMissing(jsonObject, "total_count")) this.total_count = jsonObject.optString("total_count");
        if (!isMissing(jsonObject, "url")) this.url = jsonObject.optString("url");
        if (!isMissing(jsonObject, "info")) this.info = jsonObject.optString("info");
        if (!isMissing(jsonObject, "type")) this.type = jsonObject.optString("type");
        if (!isMissing(jsonObject, "typestr")) this.typestr = jsonObject.optString("typestr");
        if (!isMissing(jsonObject, "director")) this.director = jsonObject.optString("director");
        if (!isMissing(jsonObject, "actor")) this.actor = jsonObject.optString("actor");
        // optInt yields 0 when the value cannot be read as a number, and "90" gives 90.
        if (!isMissing(jsonObject, "length")) this.length = jsonObject.optInt("length");
        if (!isMissing(jsonObject, "fee")) this.fee = jsonObject.optString("fee");

        // hit is read first and hits second, so hits overrides when both parse. Empty or
        // non-integer text keeps the earlier value. For example, hit "12" with hits "x" gives 12.
        if (!isMissing(jsonObject, "hit")){
            String hits_str = jsonObject.optString("hit");
            if (!StringUtils.isEmpty(hits_str)) {
                try {
                    this.hits = Integer.parseInt(hits_str);
                } catch (NumberFormatException e) {
                }
            }
        }
        if (!isMissing(jsonObject, "hits")){
            String hits_str = jsonObject.optString("hits");
            if (!StringUtils.isEmpty(hits_str)) {
                try {
                    this.hits = Integer.parseInt(hits_str);
                } catch (NumberFormatException e) {
                }
            }
        }

        if (!isMissing(jsonObject, "source")) this.source = jsonObject.optString("source");
        if (!isMissing(jsonObject, "category")) this.category = jsonObject.optString("category");
        if (!isMissing(jsonObject, "class")) this.classname = jsonObject.optString("class");

        if (!isMissing(jsonObject, "dramadata")){
            JSONArray dramadata_array = jsonObject.optJSONArray("dramadata");
            if (dramadata_array != null){
                // An empty array leaves dramadata null rather than an empty list.
                if (dramadata_array.length() > 0){
                    this.dramadata = new ArrayList<>();
                    for (int i_idx = 0; i_idx < dramadata_array.length(); i_idx++) {
                        JSONObject dramadata_obj = dramadata_array.getJSONObject(i_idx);
                        if (dramadata_obj!=null) this.dramadata.add(new AssetDramaItem(dramadata_obj));
                    }
                    if (this.dramadata.size() > 0){
                        // 剧集数与total_count一致时升序排列, 否则降序
                        int maxNo = -9;
                        try{
                            maxNo = Integer.parseInt(total_count);
                        }catch (NumberFormatException e){}
                        // total_count was read above, so it must be parsed before this point. If
                        // it is missing or not numeric, maxNo stays -9, which never equals a size,
                        // so the sort is descending. For example, total_count "3" with three
                        // episodes gives 1,2,3, and "10" with three gives 3,2,1.
                        boolean isAscending = maxNo == this.dramadata.size();
                        dramadata = sortEpisodes(dramadata, isAscending);
                    }
                }
            }
        }

        if (!isMissing(jsonObject, "episode_select")) this.episode_select = jsonObject.optString("episode_select");
        if (!isMissing(jsonObject, "uptime")) this.uptime = jsonObject.optString("uptime");
        if (!isMissing(jsonObject, "series")) this.series = jsonObject.optString("series");
        // serialize is used only when StringUtils.isEmpty reports series as empty after the series
        // key was read.
        if (StringUtils.isEmpty(this.series) && !isMissing(jsonObject, "serialize")) this.series = jsonObject.optString("serialize");
        if (!isMissing(jsonObject, "column_url")) this.column_url = jsonObject.optString("column_url");
        if (!isMissing(jsonObject, "wap_url")) this.wap_url = jsonObject.optString("wap_url");

        if (!isMissing(jsonObject, "artsubsets")){
            JSONArray artsubsets_array = jsonObject.optJSONArray("artsubsets");
            if (artsubsets_array != null){
                // As with dramadata, an empty artsubsets array leaves the list null, and these
                // entries keep their JSON order because they are not sorted.
                if (artsubsets_array.length() > 0){
                    this.artsubsets = new ArrayList<>();
                    for (int i_idx = 0; i_idx < artsubsets_array.length(); i_idx++) {
                        JSONObject artsubsets_obj = artsubsets_array.getJSONObject(i_idx);
                        if (artsubsets_obj!=null) this.artsubsets.add(new ArtSubsetItem(artsubsets_obj));
                    }
                }
            }
        }

        if (!isMissing(jsonObject, "drama")){
            // optInt parses numeric text too, so "12" gives 12, and an unreadable value gives 0.
            this.drama = jsonObject.optInt("drama");
        }
    }

}
