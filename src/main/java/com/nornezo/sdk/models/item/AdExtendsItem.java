/*
 * An ad model read key by key from a JSONObject. Each string is copied only when isMissing reports
 * a value, so absent or null keys leave fields null.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 广告
 * 目前这种包含很多同级属性的对象的解析,均采用JSONObject方式
 */
public class AdExtendsItem extends BaseBean{

    /**
     * ad_text 广告文字
     * ad_logo 角标url
     */
    public String type, android_url, ad_text, ad_logo, plat, android_control_url;
    /**
     * Not set by either constructor.
     */
    public Object ad_obj;
    /**
     * Starts false for every instance and is never read from JSON.
     */
    public boolean isShowed = false;

    public AdExtendsItem(){}

    public AdExtendsItem(JSONObject jsonObject){
        if (!isMissing(jsonObject, "type")) this.type = jsonObject.optString("type");
        if (!isMissing(jsonObject, "android_url")) this.android_url = jsonObject.optString("android_url");
        if (!isMissing(jsonObject, "ad_text")) this.ad_text = jsonObject.optString("ad_text");
        if (!isMissing(jsonObject, "ad_logo")) this.ad_logo = jsonObject.optString("ad_logo");
        if (!isMissing(jsonObject, "plat")) this.plat = jsonObject.optString("plat");
        if (!isMissing(jsonObject, "android_control_url")) this.android_control_url = jsonObject.optString("android_control_url");
    }

}
