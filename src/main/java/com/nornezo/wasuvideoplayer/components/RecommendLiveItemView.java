/*
 * Shows one live-stream thumbnail from an AssetItem and, when tapped, logs a statistics event and
 * pushes a panel whose bundle carries the item's info string and a category looked up by a fixed
 * name.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

public class RecommendLiveItemView extends LinearLayout implements View.OnClickListener{
	Context mContext;
	AssetItem mData;
	SimpleDraweeView mLiveIcon;
	
	/**
	 * data must be non-null: initData reads data.pic right away and onClick later reads
	 * mData.info.
	 */
	public RecommendLiveItemView(Context context, AssetItem data) {
		super(context);
		
		initView(context);
		initData(data);
	}
	
	private void initData(AssetItem data) {
		mData = data;
		
		String picUrl = data.pic;
		
		mLiveIcon.setImageURI(Uri.parse(picUrl));
		setOnClickListener(this);
	}
	
	private void initView(Context context) {
		mContext		= context;
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.recommend_live_scroll, this, true);
		mLiveIcon = (SimpleDraweeView) convertView.findViewById(R.id.recommend_live_scroll_img);
	}
	@Override
	public void onClick(View v) {
		StatisticsTools.onEvent(MyApplication.context, "Shouye-zhibotuijian");
		Bundle bd = new Bundle();
		// The bundle carries the item's info under liveurl and the looked-up category under DATA.
		bd.putString("liveurl", mData.info);
		bd.putSerializable("DATA", Constants.getCategory("直播",null,null));
		PanelManage.getInstance().PushView(25, bd);
	}
}
