package com.nornezo.wasuvideoplayer.model;

import com.nornezo.sdk.models.item.ArtSubsetItem;

import org.json.JSONObject;

/**
 * 综艺的一期 (id, name, pic, time, info, ym 同 ArtSubsetItem), 加上界面用的下载标记
 */
public class SonListDO extends ArtSubsetItem {

    /**
     * UI flag only: set when this issue is already in the download list; never read from JSON.
     */
    public boolean isDownloaded;

    public SonListDO() {
    }

    public SonListDO(JSONObject jsonObject) {
        super(jsonObject);
    }
}
