/*
 * Callback invoked with the product the user chose to buy.
 */
package com.nornezo.wasuvideoplayer.components;

import com.nornezo.sdk.models.item.ProductInfo;

public interface OnBuyProductClickListener {
	void onBuy(ProductInfo product);
}
