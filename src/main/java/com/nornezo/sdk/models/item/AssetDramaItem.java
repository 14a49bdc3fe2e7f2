/*
 * An episode model holding an episode number and an id as strings. episode_no must parse as an
 * integer for BaseBean.sortEpisodes to order a list of these.
 */
package com.nornezo.sdk.models.item;

import com.nornezo.sdk.models.BaseBean;

import org.json.JSONObject;

/**
 * 剧集
 */
public class AssetDramaItem extends BaseBean{

    public String episode_no, episodeid;

    public AssetDramaItem(){}

    /**
     * Keys that are absent or null leave the matching field null.
     */
    public AssetDramaItem(JSONObject jsonObject){
        if (!isMissing(jsonObject, "episode_no")) this.episode_no = jsonObject.optString("episode_no");
        if (!isMissing(jsonObject, "episodeid")) this.episodeid = jsonObject.optString("episodeid");
    }

    @Override
    public String toString() {
        return "AssetDramaItem{" +
                "episode_no='" + episode_no + '\'' +
                ", episodeid='" + episodeid + '\'' +
                '}';
    }
}
