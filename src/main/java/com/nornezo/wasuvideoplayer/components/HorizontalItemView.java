/*
 * Fills a horizontal item layout (an image, badges and three text lines) from an AssetItem and its
 * category. The data constructor inflates the layout and calls initData at once, and initData can
 * be called again to rebind. The text rules depend on whether the category is named 综艺, whether
 * the item has episode data, and whether a category was given. An attached native ad overrides the
 * text last.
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
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

public class HorizontalItemView extends LinearLayout {

	SimpleDraweeView mAssert_image;
	ImageView mImgv_corner, mImgv_vip;
	TextView mAssert_content, mAssert_title, mAssert_desc;
	Context mContext;
	AssetItem mData;
	CategoryDO mCategoryType;
	boolean mIsFromHome = false;

	/**
	 * mData is still null here, so this view stays unbound until initData is called.
	 */
	public HorizontalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		if (mData != null) {
			initData(mCategoryType, mData);
		}
	}

	public HorizontalItemView(Context context, AssetItem data,
			CategoryDO category) {
		super(context);
		initView(context);
		initData(category, data);
	}

	/**
	 * mData is stored only when category is non-null, while mCategoryType is always replaced, even
	 * by null. data and data.pic must be non-null because both are dereferenced.
	 */
	public void initData(CategoryDO category, final AssetItem data) {
		if (category != null) {
			mData = data;
		}
		mCategoryType = category;

		Uri uri = Uri.parse(data.pic);
		// The check is case-insensitive, so "A.GIF" also gets a controller with autoplay and its
		// animation runs. Other images load by URI.
		if (data.pic.toLowerCase().endsWith(".gif")) {
			ImageRequest request = ImageRequestBuilder
					.newBuilderWithSource(uri).build();
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(request) // 原始图片资源路径
					.setAutoPlayAnimations(true) // 开始动画循环播放
					.build();
			mAssert_image.setController(controller);
		} else {
			mAssert_image.setImageURI(uri);
		}

		// The corner badge is hidden on every bind and shown only in the ad block below.
		mImgv_corner.setVisibility(View.GONE);
		if (AssertUtils.isVipAssert(data.fee)) {
			mImgv_vip.setVisibility(View.VISIBLE);
		} else {
			mImgv_vip.setVisibility(View.GONE);
		}
		// Label priority is series first, then "更新至" plus uptime, then "更新至" plus updatetime. For
		// example, an empty series and empty uptime with updatetime "a-b" give "更新至a-b". The label
		// is shown only if it contains "-"; otherwise the title keeps its earlier text and
		// visibility.
		if (mCategoryType != null && "综艺".equals(mCategoryType.name)) {
			// 综艺：显示更新信息
			String temp = data.series;
			if (StringUtils.isEmpty(temp)) {
				temp = data.uptime;
				if (!StringUtils.isEmpty(temp)) {
					temp = "更新至" + temp;
				}
			}
			if (StringUtils.isEmpty(temp)) {
				temp = data.updatetime;
				if (!StringUtils.isEmpty(temp)) {
					temp = "更新至" + temp;
				}
			}
			if (!StringUtils.isEmpty(temp) && temp.contains("-")) {
				mAssert_title.setText(temp);
				mAssert_title.setVisibility(View.VISIBLE);
			}
			mAssert_content.setText(data.title);
			// The description only appears once setFromHome() has run, so that call must come
			// before an initData call for it to matter.
			if (mIsFromHome) {
				mAssert_desc.setText(data.desc);
				mAssert_desc.setVisibility(View.VISIBLE);
			}

		} else {
			if (data.dramadata == null || data.dramadata.size() <= 0) {
				// 如果是电影或单剧集，只显示名称
				if (mCategoryType == null) {
					if (data.desc == null || data.desc.length() <= 0) {
						mAssert_content.setText(data.title);
						mAssert_desc.setVisibility(View.GONE);
					} else {
						mAssert_title.setText(data.desc);
						mAssert_content.setText(data.title);
						mAssert_desc.setVisibility(View.GONE);
					}

				} else {
					mAssert_title.setVisibility(View.GONE);
					mAssert_content.setText(data.title);
					// With a category, the content line gets a fixed height: 20 dp from home, or
					// else 40 dp with 2, 3, 0 and 5 dp margins (left, top, right, bottom).
					LayoutParams ll = null;
					if (mIsFromHome) {
						ll = new LayoutParams(LayoutParams.WRAP_CONTENT,
								Tools.dip2px(MyApplication.context,20));
					}else{
						ll = new LayoutParams(LayoutParams.WRAP_CONTENT,
								Tools.dip2px(MyApplication.context,40));
						ll.setMargins(Tools.dip2px(MyApplication.context,2), Tools.dip2px(MyApplication.context,3),0,Tools.dip2px(MyApplication.context,5));
					}
					mAssert_content.setLayoutParams(ll);
					mAssert_desc.setVisibility(View.GONE);
				}

			} else {
				// Items with episode data get a label built from total_count and the number of
				// dramadata entries.
				mAssert_title.setVisibility(View.VISIBLE);
				mAssert_title.setText(AssertUtils.getDramadataString(
						data.total_count, data.dramadata.size()));
				mAssert_content.setText(data.title);
				mAssert_desc.setVisibility(View.GONE);
			}
		}

		// This runs last, so an ad item's texts replace whatever the branches above set.
		// onAdShowed is reported once per item, because isShowed is stored on the data object and
		// survives a rebind.
		if (data.ad_extends != null && data.ad_extends.ad_obj != null) {
			mAssert_title.setText(data.desc);
			mAssert_title.setVisibility(View.VISIBLE);
			mAssert_content.setText(data.title);
			mAssert_content.setVisibility(View.VISIBLE);
			mAssert_desc.setText("");
			mAssert_desc.setVisibility(View.GONE);
			mImgv_corner.setVisibility(View.VISIBLE);
			if (!data.ad_extends.isShowed) {
				((IMvNativeAd) data.ad_extends.ad_obj).onAdShowed();
				data.ad_extends.isShowed = true;
			}

		}

	}

	public void setFromHome() {
		mIsFromHome = true;
	}

	private void initView(Context context) {
		mContext = context;
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_assert_h, this, true);
		mAssert_desc = (TextView) convertView.findViewById(R.id.assert_desc);
		mAssert_content = (TextView) convertView
				.findViewById(R.id.assert_content);
		mAssert_title = (TextView) convertView.findViewById(R.id.assert_title);
		mAssert_image = (SimpleDraweeView) convertView
				.findViewById(R.id.assert_image);
		mImgv_corner = (ImageView) convertView.findViewById(R.id.imgv_corner);
		mImgv_vip = (ImageView) convertView.findViewById(R.id.imgv_vip);
	}
}
