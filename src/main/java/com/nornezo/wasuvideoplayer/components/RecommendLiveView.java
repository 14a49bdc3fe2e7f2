/*
 * Builds a live-recommendation row by adding one RecommendLiveItemView per column item to an
 * inflated container, and wires a go-to-list header that pushes panel 29 with no arguments. Each
 * item view handles its own taps, so this class's own click handler stays empty.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.ColumnDataItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.panel.PanelManage;

public class RecommendLiveView extends LinearLayout implements View.OnClickListener{
	Context mContext;
	LinearLayout mHeader;
	
	ColumnDataItem mData;

	public RecommendLiveView(Context context, ColumnDataItem data) {
		super(context);
		
		initView(context);
		initData(data);
	}
	
	private void initData(ColumnDataItem data) {
		mData = data;
		
		// mData.datas must be non-null; items are appended in list order and nothing is cleared
		// first, which fits because this runs once, from the constructor.
		for (int k=0; k<mData.datas.size(); k++) {
			final AssetItem rObj	= mData.datas.get(k);
			
			RecommendLiveItemView child = new RecommendLiveItemView(mContext,rObj);
			mHeader.addView(child);
		}
	}
	
	private void initView(Context context) {
		mContext		= context;
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_recommend_live, this, true);
		mHeader	= (LinearLayout) convertView.findViewById(R.id.recommend_live);
		RelativeLayout goList = (RelativeLayout) convertView.findViewById(R.id.recommend_live_golist);
		goList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                PanelManage.getInstance().PushView(29, null);
			}
		});
	}
	@Override
	public void onClick(View view) {
	}
}
