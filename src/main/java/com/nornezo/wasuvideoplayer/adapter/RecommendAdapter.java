/*
 * Feeds a recommendation list that mixes column rows and ad items and picks one of three row views
 * for each item. getView and getItemViewType read rows through getItem from ArrayAdapter's own
 * items, not from mDatas, which only setData writes. Column rows get a vertical or horizontal view
 * depending on the show_type of the category found for their column type. Ad rows are wrapped in
 * an ad view built from the item's ad object. Clicks from the row views pass through this adapter
 * to the listener set with setOnAssertItemClickListener.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.ColumnDataItem;
import com.nornezo.wasuvideoplayer.components.OnAssertItemClickListener;
import com.nornezo.wasuvideoplayer.components.RecommendAdView;
import com.nornezo.wasuvideoplayer.components.RecommendHorizontalView;
import com.nornezo.wasuvideoplayer.components.RecommendVerticalView;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends ArrayAdapter<Object> implements
		OnAssertItemClickListener {

	/**
	 * These values double as view-type ids, so they must stay between 0 and getViewTypeCount() -
	 * 1.
	 */
	final int TYPE_H = 0;
	final int TYPE_V = 1;
	
	final int TYPE_AD = 2;
	private List<ColumnDataItem> mDatas = null;
	
	private Activity mContext;
	
	AssetItem mAdAssetItem;
	IMvNativeAd mNativeAd;
	OnAssertItemClickListener mListener;

	public RecommendAdapter(Activity context) {
		super(context, 0);
		this.mContext = context;
	}
	
	public RecommendAdapter(Activity context, List<ColumnDataItem> datas) {
		super(context, 0);
		this.mContext = context;
		setData(datas);
	}

	public void setData(List<ColumnDataItem> datas) {
		mDatas = datas;
		// Matches are collected first and removed afterwards, because removing inside the index
		// loop would skip the element after each removal. The caller's list is changed in place,
		// and a null list throws.
		List<ColumnDataItem> skips = new ArrayList<ColumnDataItem>();
		for(int i = 0; i < mDatas.size(); i++){
			if("lbt".equals(mDatas.get(i).column_type) || "zbtj".equals(mDatas.get(i).column_type)){
				skips.add(mDatas.get(i));
			}
		}
		
		for(ColumnDataItem item:skips){
			mDatas.remove(item);
		}
	}
	
	public void setNativeAd(AssetItem aditem, IMvNativeAd view){
		mAdAssetItem = aditem;
		mNativeAd = view;
	}

	public void setOnAssertItemClickListener(OnAssertItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Any AssetItem counts as an ad, and every other item is cast to ColumnDataItem.
		if(getItem(position) instanceof AssetItem){
			return TYPE_AD;
		}else{
			ColumnDataItem obj = (ColumnDataItem) getItem(position);
			CategoryDO category = Constants.getCategory(null, null, obj.column_type);
			// A show_type of 2 picks the vertical layout; an unknown column type, which gives a
			// null category, falls back to horizontal.
			return category != null && category.show_type == 2 ? TYPE_V : TYPE_H;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values returned above, so that a recycled view is only
		// reused for a row of the same type.
		return 3;
	}

	class HolderView {
		RecommendHorizontalView horizontalView;
		RecommendVerticalView verticalView;
		RecommendAdView adView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			switch (type) {
			case TYPE_H:
				// The first-position flag is only an initial value; setAd below sets it again on
				// every bind, because a recycled horizontal view can move to another position.
				holder.horizontalView = new RecommendHorizontalView(mContext,null, position == 0 ? true: false);
				convertView = holder.horizontalView;
				break;
			case TYPE_V:
				holder.verticalView = new RecommendVerticalView(mContext,null);
				convertView = holder.verticalView;
				break;
			case TYPE_AD:
				// This also overwrites the fields set by setNativeAd, so they end up holding the
				// last ad bound.
				mAdAssetItem = (AssetItem) getItem(position);
				mNativeAd = (IMvNativeAd)mAdAssetItem.ad_extends.ad_obj;
				holder.adView = new RecommendAdView(mContext,mAdAssetItem,mNativeAd);
				convertView = holder.adView;
				break;
			}

			// Only the field for this type is filled and the other two stay null; since recycled
			// views come back only for rows of the same type, the switch below reads the filled
			// field.
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		switch (type) {
		case TYPE_H:
			if (position == 0) {
				holder.horizontalView.setAd(true);
			} else {
				holder.horizontalView.setAd(false);
			}
			ColumnDataItem item =  (ColumnDataItem) getItem(position);
			holder.horizontalView.initData(item);
			// Passing this adapter routes row clicks through onClick and onMore below.
			holder.horizontalView.setOnAssertItemClickListener(this);
			break;
		case TYPE_V:
			holder.verticalView.initData((ColumnDataItem) getItem(position));
			holder.verticalView.setOnAssertItemClickListener(this);
			break;
		case TYPE_AD:
			mAdAssetItem = (AssetItem) getItem(position);
			mNativeAd = (IMvNativeAd)mAdAssetItem.ad_extends.ad_obj;
			holder.adView.initData(mAdAssetItem, mNativeAd);
			break;
		}

		return convertView;
	}
	
	@Override
	public void onClick(CategoryDO typeData, AssetItem item) {
		// Forwards with no null check, so the listener must be set before any row is clicked.
		mListener.onClick(typeData, item);
	}
	@Override
	public void onMore(CategoryDO typeData) {
		mListener.onMore(typeData);
	}

}
