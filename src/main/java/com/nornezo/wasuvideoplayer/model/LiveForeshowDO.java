/*
 * Adds no fields or logic; construction hands the JSON object straight to LiveBillInfo's
 * constructor.
 */
package com.nornezo.wasuvideoplayer.model;

import com.nornezo.sdk.models.item.LiveBillInfo;

import org.json.JSONObject;

/**
 * 直播节目单中的一个节目 (name, starttime); 字段与解析同 LiveBillInfo
 */
public class LiveForeshowDO extends LiveBillInfo {

    public LiveForeshowDO(JSONObject obj) {
        super(obj);
    }
}
