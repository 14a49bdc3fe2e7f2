/*
 * Renders one banner entry from an AssetItem as an image at a 1.78 aspect ratio. It shows an ad
 * corner icon when the item carries an ad object and a VIP icon when AssertUtils.isVipAssert
 * accepts its fee. The index passed in is kept only so callers can read it back through getIndex.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;

public class BannerHomeItemView extends LinearLayout {
	Context mContext;
	SimpleDraweeView mAssert_image;
	ImageView mImgv_corner;
	ImageView mImgv_vip;
	AssetItem mData;

	int mIndex = 0;

	public BannerHomeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// mData is still null here, so a view built from XML stays empty until initData is called.
		if (mData != null) {
			initData(mData);
		}
	}

	public BannerHomeItemView(Context context, AssetItem d, int index) {
		super(context);
		initView(context);
		initData(d);
		mIndex = index;
	}

	public void initData(AssetItem d) {
		mData = d;
		mAssert_image.setImageURI(Uri.parse(d.pic));
        mAssert_image.setAspectRatio(1.78f);  
		// 带有广告对象就显示广告角标
		if (d.ad_extends != null && d.ad_extends.ad_obj != null) {
			mImgv_corner.setVisibility(View.VISIBLE);
		} else {
			mImgv_corner.setVisibility(View.GONE);
		}
		if (AssertUtils.isVipAssert(d.fee)) {
			mImgv_vip.setVisibility(View.VISIBLE);
		} else {
			mImgv_vip.setVisibility(View.GONE);
		}
	}

	private void initView(Context context) {
		mContext = context;
		// With a null context no layout is inflated and the child view fields stay null.
		if (mContext != null) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_assert_home_banner, this, true);
			mAssert_image = (SimpleDraweeView) view.findViewById(R.id.assert_image);
			mImgv_corner = (ImageView) view.findViewById(R.id.imgv_corner);
			mImgv_vip = (ImageView) view.findViewById(R.id.imgv_vip);
		}
	}

	public AssetItem getItemData() {
		return mData;
	}

	public int getIndex() {
		return mIndex;
	}

}
