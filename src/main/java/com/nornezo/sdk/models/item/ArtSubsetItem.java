/*
 * The model for one art-related episode entry, filled from a JSONObject. Each of its six string
 * fields is copied only when its key holds a non-null value.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 艺术相关分集
 */
public class ArtSubsetItem extends BaseBean{

    public String id, name, pic, time, info, ym;

    /**
     * The empty constructor leaves every field null.
     */
    public ArtSubsetItem(){}

    public ArtSubsetItem(JSONObject jsonObject){
        if (!isMissing(jsonObject, "id")) this.id = jsonObject.optString("id");
        if (!isMissing(jsonObject, "name")) this.name = jsonObject.optString("name");
        if (!isMissing(jsonObject, "pic")) this.pic = jsonObject.optString("pic");
        if (!isMissing(jsonObject, "time")) this.time = jsonObject.optString("time");
        if (!isMissing(jsonObject, "info")) this.info = jsonObject.optString("info");
        if (!isMissing(jsonObject, "ym")) this.ym = jsonObject.optString("ym");
    }

}
