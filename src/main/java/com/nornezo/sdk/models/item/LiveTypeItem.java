/*
 * Plain data holder with no logic; data maps each channel id to its LiveListItem.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import java.util.Map;

/**
 * 直播分类: 分类名与该分类下的频道(以频道id为key)
 */
public class LiveTypeItem extends BaseBean {

    public String livetype_name;
    public Map<String, LiveListItem> data;
}
