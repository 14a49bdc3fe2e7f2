/*
 * Series detail model filled either by Gson, through the "class" and "abstract" key mappings, or
 * by the JSON constructor. The constructor copies the scalar fields, builds vods as PlayUrlInfo
 * entries, and builds dramadatas as AssetDramaItem entries ordered by episode number. Sorting
 * happens once in the constructor through getDramadatas, in the direction given by _isSort. The
 * received time string is reformatted through TimeTools when it parses as an HTTP date. Fields
 * such as dramslist, bitrate, index and the vod_ identifiers are not read by the constructor and
 * keep their defaults unless assigned.
 */
package com.nornezo.wasuvideoplayer.model;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.TimeTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**获取点播剧集
 * */
public class RDJJDO implements Serializable {
    public String name="";

    //宫崎骏
    public String director="";
    //大牙 ...
    public String actor="";
    //area 韩国
    public String area="";
    //class 其它
    @SerializedName("class")
    public String classtype="";
    //type正剧
    public String type="";
    //3832
    public String hits="";

    /**
     * 剧集简介
     * */
    @SerializedName("abstract")
    public String desc="";
    /**
     * The constructor reads this with optString, so a JSON array or object arrives here as its
     * string form.
     */
    public String dramadata="";
    /**id list*/
    public List<String> dramslist=null;
    public String playurl="";
    //bitrate 1300000
    public String bitrate="";
    public String intropic="";
    public String pic="";
    //related 24_41,53,106_41
    public String related="";

    public int index=0;

    public String timestamp =  "";

    public List<AssetDramaItem> dramadatas;

    public String vod_assetid;

    public String vod_cid;

    public String vod_bitrate;
    //表示 group和vod_id
    public String wap_url;

    public List<PlayUrlInfo> vods;

    /**
     * Set by the JSON constructor from _isSort; true means ascending episode order.
     */
    boolean isSort=true;

    public RDJJDO(){
    }

    /**
     * Each key is copied only when it is present and not JSON null, so absent keys leave the
     * empty-string defaults; a null jsonObject leaves everything except timestamp unset.
     */
    public RDJJDO(JSONObject jsonObject, String timeStr, boolean _isSort) throws JSONException {
        this.isSort = _isSort;
        if (jsonObject != null) {
            if (jsonObject.has("director") && !jsonObject.isNull("director")) {
                director = jsonObject.optString("director");
            }
            if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                name = jsonObject.optString("name");
            }
            if (jsonObject.has("abstract") && !jsonObject.isNull("abstract")) {
                desc = jsonObject.optString("abstract");
            }
            //actor
            if (jsonObject.has("actor") && !jsonObject.isNull("actor")) {
                actor = jsonObject.optString("actor");
            }
            //area
            if (jsonObject.has("area") && !jsonObject.isNull("area")) {
                area = jsonObject.optString("area");
            }
            //type
            if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                type = jsonObject.optString("type");
            }
            //hit
            if (jsonObject.has("hit") && !jsonObject.isNull("hit")) {
                // Both "hit" and "hits" feed hits; when both are present, "hits" wins because it
                // is read second.
                hits = jsonObject.optString("hit");
            }
            //hits
            if (jsonObject.has("hits") && !jsonObject.isNull("hits")) {
                hits = jsonObject.optString("hits");
            }
            //dramadata
            if (jsonObject.has("dramadata") && !jsonObject.isNull("dramadata")) {
                dramadata = jsonObject.optString("dramadata");
            }
            if (jsonObject.has("playurl") && !jsonObject.isNull("playurl")) {
                playurl = jsonObject.optString("playurl");
            }
            //intropic
            if (jsonObject.has("intropic") && !jsonObject.isNull("intropic")) {
                intropic = jsonObject.optString("intropic");
            }
            //related
            if (jsonObject.has("related") && !jsonObject.isNull("related")) {
                related = jsonObject.optString("related");
            }
            if (jsonObject.has("pic") && !jsonObject.isNull("pic")) {
                pic = jsonObject.optString("pic");
            }
            if (jsonObject.has("wap_url") && !jsonObject.isNull("wap_url")) {
                wap_url = jsonObject.optString("wap_url");
            }
            if (jsonObject.has("wap_url") && !jsonObject.isNull("wap_url")) {
                wap_url = jsonObject.optString("wap_url");
            }
            // vods is created before the loop, so a JSONException on a later element is caught and
            // keeps the entries parsed so far; a failure on the first element leaves an empty
            // list, not null.
            if (jsonObject.has("vods") && !jsonObject.isNull("vods")) {
                try {
                    JSONArray vodes = jsonObject.optJSONArray("vods");
                    if (vodes != null && vodes.length() > 0) {
                        vods = new ArrayList<>();
                        for (int i = 0; i < vodes.length(); i ++) {
                            PlayUrlInfo lc = new PlayUrlInfo(vodes.getJSONObject(i));
                            vods.add(lc);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            // A failing element ends the loop before sorting, so dramadatas keeps the items read
            // so far in their JSON order.
            if (jsonObject.has("dramadatas") && !jsonObject.isNull("dramadatas")) {
                try {
                    JSONArray dramadatas = jsonObject.optJSONArray("dramadatas");
                    if (dramadatas != null && dramadatas.length() > 0) {
                        this.dramadatas = new ArrayList<>();
                        for (int i = 0; i < dramadatas.length(); i ++) {
                            AssetDramaItem lc = new AssetDramaItem(dramadatas.getJSONObject(i));
                            this.dramadatas.add(lc);
                        }
                        // Reassigns the same list after it has been sorted in place by episode_no.
                        this.dramadatas = getDramadatas(_isSort);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Unparseable dates are swallowed, leaving timestamp empty.
        if (!StringUtils.isEmpty(timeStr)) {
            try {
                this.timestamp = TimeTools.getDateCompleteStr(DateUtils.parseDate(timeStr).getTime());
            } catch (DateParseException e) {
            }
        }
    }

    /**
     * Sorts this.dramadatas in place and returns that same list, ascending by integer episode_no
     * when sort is true and descending otherwise. Numeric parsing orders "10", "2", "1" as 1, 2,
     * 10 rather than the string order 1, 10, 2. A null list, a null episode_no or a non-numeric
     * one throws inside sort. Every exception is swallowed, so the list comes back without a
     * guaranteed order, or as null if it was null.
     */
    public List<AssetDramaItem> getDramadatas(final boolean sort) {
        List<AssetDramaItem> dramadatas = this.dramadatas;
        try {
            Collections.sort(dramadatas, new Comparator<AssetDramaItem>() {
                @Override
                public int compare(AssetDramaItem arg0, AssetDramaItem arg1) {
                    Integer a0 = Integer.parseInt(arg0.episode_no);
                    Integer a1 = Integer.parseInt(arg1.episode_no);
                    return sort? a0.compareTo(a1) : a1.compareTo(a0);
                }
            });
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
        return dramadatas;
    }

    @Override
    public String toString() {
        return "RDJJDO{" +
                "name='" + name + '\'' +
                ", director='" + director + '\'' +
                ", actor='" + actor + '\'' +
                ", area='" + area + '\'' +
                ", classtype='" + classtype + '\'' +
                ", type='" + type + '\'' +
                ", hits='" + hits + '\'' +
                ", desc='" + desc + '\'' +
                ", dramadata='" + dramadata + '\'' +
                ", dramslist=" + dramslist +
                ", playurl='" + playurl + '\'' +
                ", bitrate='" + bitrate + '\'' +
                ", intropic='" + intropic + '\'' +
                ", pic='" + pic + '\'' +
                ", related='" + related + '\'' +
                ", index=" + index +
                ", timestamp='" + timestamp + '\'' +
                ", vod_assetid='" + vod_assetid + '\'' +
                ", vod_cid='" + vod_cid + '\'' +
                ", vod_bitrate='" + vod_bitrate + '\'' +
                ", vods=" + vods +
                '}';
    }
}
