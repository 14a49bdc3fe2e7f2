/*
 * Serializable wrapper holding a list of related AssetItem entries.
 */
package com.nornezo.wasuvideoplayer.model;

import com.nornezo.sdk.models.item.AssetItem;

import java.io.Serializable;
import java.util.List;

public class RelatedListDO implements Serializable{
    public List<AssetItem> datas;
}
