/*
 * A co-channel record filled from a JSONObject. Each of its five string fields is copied only when
 * its key holds a non-null value and otherwise stays null.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 联合渠道信息
 */
public class CoChannelInfo extends BaseBean{

    public String channel_name, channel, account_id, imei, product_id;

    public CoChannelInfo(){}

    /**
     * Each JSON key matches its field name exactly, so channel_name in the JSON fills channel_name
     * here.
     */
    public CoChannelInfo(JSONObject jsonObject){
        if (!isMissing(jsonObject, "channel_name")) this.channel_name = jsonObject.optString("channel_name");
        if (!isMissing(jsonObject, "channel")) this.channel = jsonObject.optString("channel");
        if (!isMissing(jsonObject, "account_id")) this.account_id = jsonObject.optString("account_id");
        if (!isMissing(jsonObject, "imei")) this.imei = jsonObject.optString("imei");
        if (!isMissing(jsonObject, "product_id")) this.product_id = jsonObject.optString("product_id");
    }

}
