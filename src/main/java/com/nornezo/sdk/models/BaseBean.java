/*
 * The base for the serializable model classes, giving subclasses two helpers. One sorts episode
 * lists by their numeric episode_no, and the other tests whether a JSONObject lacks a usable value
 * for a key. The item constructors call isMissing before every optString or optInt, and AssetItem
 * calls sortEpisodes after building its episode list.
 */
package com.nornezo.sdk.models;

import com.nornezo.sdk.models.item.AssetDramaItem;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 所有data类的基础对象(工具方法)
 *
 */
public class BaseBean implements Serializable{

    /**
     * sort剧集
     * @param episodes
     * @return
     */
    protected List<AssetDramaItem> sortEpisodes(List<AssetDramaItem> episodes, boolean isAscending) {
        try{
            // Sorts in place and returns the same list. A non-numeric or null episode_no throws
            // inside compare; the exception is caught, and the list is returned without a
            // guaranteed order.
            Collections.sort(episodes, new Comparator<AssetDramaItem>() {
                @Override
                public int compare(AssetDramaItem o1, AssetDramaItem o2) {
                    // 现阶段假设两边参数都没有null
                    Integer value1 = Integer.parseInt(o1.episode_no);
                    Integer value2 = Integer.parseInt(o2.episode_no);
                    // Ascending compares value1 to value2, and descending swaps them. For example,
                    // episodes 1,3,2 become 1,2,3 ascending or 3,2,1 descending.
                    return isAscending ? value1.compareTo(value2) : value2.compareTo(value1);
                }
            });
        }catch (Exception e){
            if (e instanceof NumberFormatException){
                // 格式转换失败

            }else if (e instanceof NullPointerException){
                // 空指针

            }
        }
        return episodes;
    }

    /**
     * JSONObject是否缺少某字段(或该字段为null)
     * @param object
     * @param key
     * @return
     */
    protected boolean isMissing(JSONObject object, String key){
        // True for a null object, an absent key, or a key mapped to JSON null. An empty string
        // counts as present.
        return object == null || !object.has(key) || object.isNull(key);
    }
}
