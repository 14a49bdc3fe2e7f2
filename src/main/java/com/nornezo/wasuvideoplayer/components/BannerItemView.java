/*
 * Renders one banner entry from an AssetItem with its title, image, episode text and VIP icon, all
 * set in initData. Unlike the home banner, it plays animated GIFs and fills a description from the
 * item's dramadata.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;

public class BannerItemView extends LinearLayout {
	Context mContext;
	TextView mAssert_desc;
	SimpleDraweeView mAssert_image;
	TextView mAssert_title;
	ImageView mImgv_vip;
	AssetItem mData;

	public BannerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// mData is still null here, so a view built from XML stays empty until initData is called.
		if (mData != null) {
			initData(mData);
		}
	}

	public BannerItemView(Context context, AssetItem d) {
		super(context);
		initView(context);
		initData(d);
	}

	public void initData(AssetItem d) {
		mData = d;
		mAssert_title.setText(d.title);
		Uri uri = Uri.parse(d.pic);
		// The check ignores case, so a URL ending in ".GIF" also gets a Fresco controller with
		// autoplay turned on; other images are loaded directly through setImageURI.
		if (d.pic.toLowerCase().endsWith(".gif")) {
			// gif 图片自动播放动画
			ImageRequest imageRequest = ImageRequestBuilder
					.newBuilderWithSource(uri).build();

			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setAutoPlayAnimations(true)
					.build();

			mAssert_image.setController(draweeController);

		} else {
			mAssert_image.setImageURI(uri);
		}
		// The text comes from AssetUtils-style formatting in AssertUtils.getDramadataString, given
		// total_count and the number of dramadata entries; with no entries it is cleared so a
		// re-bound view shows no stale text.
		if (mData.dramadata != null && mData.dramadata.size() > 0) {
			mAssert_desc.setText(AssertUtils.getDramadataString(mData.total_count, mData.dramadata.size()));
		} else {
			mAssert_desc.setText("");
		}
		if (AssertUtils.isVipAssert(d.fee)) {
			mImgv_vip.setVisibility(View.VISIBLE);
		} else {
			mImgv_vip.setVisibility(View.GONE);
		}
	}

	private void initView(Context context) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_assert_banner, this, true);
		mAssert_desc = (TextView) view.findViewById(R.id.assert_desc);
		mAssert_title = (TextView) view.findViewById(R.id.assert_title);
		mAssert_image = (SimpleDraweeView) view.findViewById(R.id.assert_image);
		mImgv_vip = (ImageView) view.findViewById(R.id.imgv_vip);
	}
}
