/*
 * Callback for a tap on an item within a category, or for that category's "more" action.
 */
package com.nornezo.wasuvideoplayer.components;

import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.model.CategoryDO;

public interface OnAssertItemClickListener {
    void onClick(CategoryDO type, AssetItem assetItem);
    void onMore(CategoryDO type);
}
