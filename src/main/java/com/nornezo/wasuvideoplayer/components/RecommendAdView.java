/*
 * Displays one native ad card built from an AssetItem and reports views and clicks to the
 * IMvNativeAd it is given. initData fills the title, description, image and button text, and
 * reports the view only once per item by using ad_extends.isShowed; a tap anywhere on the card
 * forwards the click.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;

public class RecommendAdView extends LinearLayout implements View.OnClickListener {

	TextView tvTitle, tvDesc;
	SimpleDraweeView adimage;
	TextView btnDown;
	Activity mContext;
	AssetItem mData;
	IMvNativeAd mNativeAd = null;

	public RecommendAdView(Activity context, AssetItem data, IMvNativeAd nativeAd) {
		super(context);
		initView(context);
		// With null data the card stays empty and mNativeAd stays null, so taps report nothing
		// until initData is called.
		if (data != null)
			initData(data, nativeAd);
	}

	public void initData(AssetItem data, IMvNativeAd nativeAd) {
		if (data == null) return;
		mData = data;
		mNativeAd = nativeAd;
		tvTitle.setText(mData.title);
		tvDesc.setText(mData.desc);
		adimage.setImageURI(Uri.parse(mData.pic));
		// Fixes the width-to-height ratio at 1.78, so an image 320 pixels wide is about 180 high.
		adimage.setAspectRatio(1.78F);
		btnDown.setText(mData.ad_extends.ad_text);

		// The flag lives on the data item, so binding the same item again into a reused view does
		// not report a second view.
		if (!data.ad_extends.isShowed) {
			nativeAd.onAdShowed();
			data.ad_extends.isShowed = true;
		}
	}
	
	private void initView(Activity context) {

		mContext = context;
		// With attachToRoot set to true, inflate returns this view itself, so the click listener
		// covers the whole card.
		View convertView = LayoutInflater.from(context).inflate(R.layout.feedsaditem, this, true);
		tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
		adimage = (SimpleDraweeView) convertView.findViewById(R.id.adimg);
		btnDown = (TextView) convertView.findViewById(R.id.btn_down);

		convertView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (mNativeAd != null) {
			mNativeAd.onAdClicked();
		}
	}
}
