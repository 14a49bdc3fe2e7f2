/*
 * Callbacks for a chosen related asset, an episode or variety chosen by cp_id, an ad click flag,
 * and refreshing the download state.
 */
package com.nornezo.wasuvideoplayer.components;

import com.nornezo.sdk.models.item.AssetItem;

public interface OnRelatedClickListener {
	void onRelated(AssetItem asset);
	void onEpisode(String cp_id);
	void onVariety(String cp_id, String title);
	void onAdClick(boolean disableAd);
	void updateDownloadState();
}
