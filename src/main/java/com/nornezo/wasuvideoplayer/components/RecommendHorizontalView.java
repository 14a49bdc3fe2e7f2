/*
 * Renders one home-page column as a titled block with up to four tiles, an optional banner and an
 * optional row of two native ad tiles. Construction inflates the layout, optionally starts ad
 * loading, then binds the column through initData, which can be called again later with new data.
 * Ads load in a chain: the first slot's success and failure callbacks both call loadAd2, and each
 * callback fills its ad tile and reveals the ad row once any ad has arrived. onClick splits taps:
 * ad tiles report to the ad object in their tag, while content tiles, the banner and the more
 * links go to the registered OnAssertItemClickListener.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.models.item.AdExtendsItem;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.ColumnDataItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class RecommendHorizontalView extends LinearLayout implements View.OnClickListener{
	Activity mContext;
	LinearLayout mHeader;
	TextView txt_title;
	ImageView imageview_icon;
	ImageView imageview_more;
	FrameLayout layout_more;
	
	RelativeLayout layout_tolist;
	View layout_empty;
	
	ColumnDataItem mData;
	
	HorizontalItemView assert01;
	HorizontalItemView assert02;
	HorizontalItemView assert03;
	HorizontalItemView assert04;
	
	BannerItemView assert_banner;
	
	OnAssertItemClickListener mListener;
	
	
	//AD
	boolean hasAd 						= false;
	/**
	 * Row holding the two ad tiles; hidden when ads are off, and shown as soon as either ad list
	 * is non-empty.
	 */
	LinearLayout adLayout;
	HorizontalItemView adAssert01;
	HorizontalItemView adAssert02;
	
	
	/**
	 * Integer half of the screen width minus a fixed margin; for example with screen_width 1080
	 * and dip2px returning 78, (1080 - 78) / 2 = 501.
	 */
	int mItemWidth	= (Constants.screen_width - Tools.dip2px(MyApplication.context, 26))/2;
	/**
	 * Multiplies before dividing so the 130/330 ratio survives integer arithmetic; with
	 * screen_width 1080 and dip2px returning 90, 990 * 130 / 330 = 390.
	 */
	int mItemHeight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 30))*130/330;
	
	
	//mvsdk
	private IMvNativeAdLoader mNativeLoader1;
	/**
	 * Both loaders are created on first use and then kept, so later calls reuse the same loader
	 * and listener.
	 */
	private IMvNativeAdLoader mNativeLoader2;
	
	/**
	 * Every ad delivered to a slot is appended to that slot's list; a non-empty list stops another
	 * request for that slot and counts toward showing the ad row.
	 */
	private ArrayList<IMvNativeAd> mvNativeAds1 = new ArrayList<IMvNativeAd>();
	private ArrayList<IMvNativeAd> mvNativeAds2 = new ArrayList<IMvNativeAd>();

	/**
	 * initView must run before getAdData and initData because both touch the inflated child views;
	 * a null data leaves the block unbound until initData is called.
	 */
	public RecommendHorizontalView(Activity context, ColumnDataItem data, boolean ad) {
		super(context);
		
		hasAd = ad;
		initView(context);
		
		if (hasAd) getAdData();
		
		if (data != null) initData(data);
	}
	
	/**
	 * 是否显示广告
	 * @param ad
	 */
	public void setAd(boolean ad) {
		// Only changes the flag; it neither starts nor cancels ad loading, and the ad row's
		// visibility follows on the next initData call.
		hasAd = ad;
	}
	
	/**
	 * Keeps data as mData because onClick resolves tile taps by index into mData.datas and banner
	 * taps to the first entry of mData.banners.
	 */
	public void initData(ColumnDataItem data) {
		mData = data;
		if (!TextUtils.isEmpty(data.column_name)) {
			// Strips two fixed substrings from the column name; this rewrites the passed data
			// object itself, so a repeated call on the same item finds nothing left to remove.
			data.column_name = data.column_name.replace("首页", "").replace("图文推荐", "");
		}
		txt_title.setText(data.column_name);
		
		// All four tiles are hidden first so a rebind with fewer items does not leave old tiles on
		// screen; the loop re-shows only the ones it fills.
		assert01.setVisibility(View.GONE);
		assert02.setVisibility(View.GONE);
		assert03.setVisibility(View.GONE);
		assert04.setVisibility(View.GONE);
		
		// A null category means the more links are hidden and the empty placeholder is shown
		// instead.
		final CategoryDO categoryType = Constants.getCategory(null, null, mData.column_type);
		if (data.datas != null) {
			// Only indices 0 to 3 have tiles, so further items are skipped. Each tile's tag is its
			// Integer index, which onClick parses back, e.g. tag 2 selects datas.get(2).
			for (int k=0; k<data.datas.size(); k++) {
				final AssetItem rObj	= data.datas.get(k);
				if (k == 0) {
					assert01.setFromHome();
					assert01.initData(categoryType,rObj);
					assert01.setTag(k);
					assert01.setVisibility(View.VISIBLE);
				}
				if (k == 1) {
					assert02.setFromHome();
					assert02.initData(categoryType,rObj);
					assert02.setTag(k);
					assert02.setVisibility(View.VISIBLE);
				}
				if (k == 2) {
					assert03.setFromHome();
					assert03.initData(categoryType,rObj);
					assert03.setTag(k);
					assert03.setVisibility(View.VISIBLE);
				}
				if (k == 3) {
					assert04.setFromHome();
					assert04.initData(categoryType,rObj);
					assert04.setTag(k);
					assert04.setVisibility(View.VISIBLE);
				}
			}
		}
		

		if (categoryType != null) {
			layout_tolist.setOnClickListener(this);
			layout_more.setOnClickListener(this);
			layout_more.setVisibility(View.VISIBLE);
			imageview_more.setVisibility(View.VISIBLE);
			layout_tolist.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
		}else {
			layout_more.setVisibility(View.GONE);
			imageview_more.setVisibility(View.GONE);
			layout_tolist.setVisibility(View.GONE);
			layout_empty.setVisibility(View.VISIBLE);
		}
		
		//---------------------广告是否展示-------------------
		if (!hasAd) {//广告位不显示
			adLayout.setVisibility(View.GONE);
		}else {//广告位
			// Ads may already have arrived before this bind; otherwise the load callbacks reveal
			// the row later. The row is never hidden here when ads are on.
			if (mvNativeAds1.size() > 0 || mvNativeAds2.size() > 0) {
				adLayout.setVisibility(View.VISIBLE);
			}
		}
		
		
		// Only the first banner is used; without banners the banner view is hidden. The banner has
		// no tag, which is how onClick tells a banner tap from a tile tap.
		if (mData.banners != null && mData.banners.size()>0) {
			assert_banner.initData(mData.banners.get(0));
		}else {
			assert_banner.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Attaches the inflated layout to this view; the tiles, the banner and the ad tiles all use
	 * this view as their click listener.
	 */
	private void initView(Activity context) {
		mContext		= context;
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.item_recommend_four1, this, true);

		layout_tolist = (RelativeLayout) convertView.findViewById(R.id.layout_tolist);
		layout_empty = convertView.findViewById(R.id.layout_empty);
		layout_more = (FrameLayout) convertView.findViewById(R.id.layout_more);
		
		txt_title			= (TextView) convertView.findViewById(R.id.txt_title);
		imageview_icon		= (ImageView) convertView.findViewById(R.id.imageview_icon);
		imageview_more			= (ImageView) convertView.findViewById(R.id.imageview_more);
		
		assert_banner			= (BannerItemView) convertView.findViewById(R.id.assert_banner);
		assert01				= (HorizontalItemView) convertView.findViewById(R.id.assert01);
		assert02				= (HorizontalItemView) convertView.findViewById(R.id.assert02);
		assert03				= (HorizontalItemView) convertView.findViewById(R.id.assert03);
		assert04				= (HorizontalItemView) convertView.findViewById(R.id.assert04);
		
		assert_banner.setOnClickListener(this);
		assert01.setOnClickListener(this);
		assert02.setOnClickListener(this);
		assert03.setOnClickListener(this);
		assert04.setOnClickListener(this);
		
		
		//ad
		adLayout				= (LinearLayout) convertView.findViewById(R.id.adLayout);
		adAssert01				= (HorizontalItemView) convertView.findViewById(R.id.adAssert01);
		adAssert02				= (HorizontalItemView) convertView.findViewById(R.id.adAssert02);
		adAssert01.setOnClickListener(this);
		adAssert02.setOnClickListener(this);
		
	}
	

	//==================广告模块===========主页两个广告===========================
	private void getAdData() {
		// The listener renders only the first non-null ad of a batch into adAssert01 but keeps the
		// whole batch, and both its callbacks go on to loadAd2, so the second slot is requested
		// only after the first one answers.
		if (mNativeLoader1 == null) {
			mNativeLoader1 = Mvad.initNativeAdLoader(mContext,
					"YOUR_MVAD_NATIVE_AD_ID_1", new IMvNativeAdListener() {

						@Override
						public void onNativeAdLoadSucceeded(
								ArrayList<IMvNativeAd> nativeAds) {
							if (nativeAds != null) {
								mvNativeAds1.addAll(nativeAds);
								IMvNativeAd nativeAd = null;
								for(IMvNativeAd ad : nativeAds) {
								    if (ad != null) {
								    	nativeAd = ad;
								        break;
								    }
								}
								if (nativeAd != null) {
									final AssetItem rObj	= new AssetItem();
									try{
										// Fields are read in order; a JSONException on a later key
										// leaves the earlier ones set, and the tile is still bound
										// with whatever was filled.
										rObj.title 		= nativeAd.getContent().getString("title");
										rObj.desc 		= nativeAd.getContent().getString("desc");
										rObj.pic 		= nativeAd.getContent().getString("contentimg");
										
										rObj.ad_extends = new AdExtendsItem();
										rObj.ad_extends.ad_obj = nativeAd;
										
										rObj.ad_extends.ad_logo 	= nativeAd.getContent().getString("logo");
										
										rObj.ad_extends.ad_text 	= nativeAd.getContent().getString("btntext");
									}catch(JSONException e) {
										e.printStackTrace();
									}
									adAssert01.initData(null, rObj);
									// The ad object itself becomes the tag so onClick can report
									// the click to it.
									adAssert01.setTag(nativeAd);
								}
							}
							if (mvNativeAds1.size() > 0) {
								adLayout.setVisibility(View.VISIBLE);
							}
							loadAd2();
						}

						@Override
						public void onNativeAdLoadFailed() {
							
							// A failure still shows the row if ads are held in either list; only
							// when both lists are empty is the row hidden.
							if (mvNativeAds1.size() > 0 || mvNativeAds2.size() > 0) {
								adLayout.setVisibility(View.VISIBLE);
							}else {
								adLayout.setVisibility(View.GONE);
							}
							loadAd2();
							
						}
					}, false);
		}

		// Skips the request when this slot already holds ads, so calling again does not fetch
		// more.
		if (mvNativeAds1.size() <= 0) {
			mNativeLoader1.loadAds();
		}
	}

	/**
	 * Works like the first slot but fills adAssert02 and mvNativeAds2, and its callbacks end the
	 * chain with no further load.
	 */
	private void loadAd2() {
		if (mNativeLoader2 == null) {
			mNativeLoader2 = Mvad.initNativeAdLoader(mContext,
					"YOUR_MVAD_NATIVE_AD_ID_2", new IMvNativeAdListener() {

						@Override
						public void onNativeAdLoadSucceeded(
								ArrayList<IMvNativeAd> nativeAds) {
							if (nativeAds != null) {
								mvNativeAds2.addAll(nativeAds);
								IMvNativeAd nativeAd = null;
								for(IMvNativeAd ad : nativeAds) {
								    if (ad != null) {
								    	nativeAd = ad;
								        break;
								    }
								}
								if (nativeAd != null) {
									final AssetItem rObj	= new AssetItem();
									try{
										rObj.title 		= nativeAd.getContent().getString("title");
										rObj.desc 		= nativeAd.getContent().getString("desc");
										rObj.pic 		= nativeAd.getContent().getString("contentimg");
										
										rObj.ad_extends = new AdExtendsItem();
										rObj.ad_extends.ad_obj = nativeAd;
										
										rObj.ad_extends.ad_logo 	= nativeAd.getContent().getString("logo");
										
										rObj.ad_extends.ad_text 	= nativeAd.getContent().getString("btntext");
									}catch(JSONException e) {
										e.printStackTrace();
									}
									adAssert02.initData(null, rObj);
									adAssert02.setTag(nativeAd);
								}
							}
							if (mvNativeAds2.size() > 0) {
								adLayout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onNativeAdLoadFailed() {
							
							if (mvNativeAds1.size() > 0 || mvNativeAds2.size() > 0) {
								adLayout.setVisibility(View.VISIBLE);
							}else {
								adLayout.setVisibility(View.GONE);
							}
							
						}
					}, false);
		}

		if (mvNativeAds2.size() <= 0) {
			mNativeLoader2.loadAds();
		}
	}
	//==================广告模块===========主页两个广告===========================
	
	
	
	public void setOnAssertItemClickListener(OnAssertItemClickListener listener) {
		mListener = listener;
	}
	
	
	@Override
	public void onClick(View view) {
		// Ad tiles are handled before the listener check, so ad clicks are reported even when no
		// listener is registered; an ad tile whose ad never loaded has no tag and does nothing.
		if (view.getId() == R.id.adAssert01 || view.getId() == R.id.adAssert02) {//点击广告
			if (view.getTag() != null) {
				IMvNativeAd tagObj = (IMvNativeAd) view.getTag();
				tagObj.onAdClicked();
			}
			return;
		}
		
		if (mListener == null) return;
		// The category is looked up again from mData's column type at click time rather than kept
		// from initData.
		final CategoryDO categoryType = Constants.getCategory(null, null, mData.column_type);
		if (view.getId() == R.id.layout_tolist || view.getId() == R.id.layout_more) {
			if (categoryType != null) mListener.onMore(categoryType);
		}else {
			AssetItem item = null;
			
			if (view.getTag() != null) {
				// Tile tags are Integers set in initData; toString and parseInt turn them back
				// into the list index.
				int index = Integer.parseInt(view.getTag().toString());
				if (mData.datas != null && mData.datas.size() > index) {
					item = mData.datas.get(index);
				}
				if (hasAd) {
					// Event names are one-based: the tile with tag 0 logs Shouye_tuij_1.
					String eventName = "Shouye_tuij_"+(index+1);
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("name", item.title);
					map.put("id", item.id);
					MobclickAgent.onEvent(MyApplication.context, eventName, map);
				}
			}else {
				if (mData.banners != null && mData.banners.size()>0) {
					item = mData.banners.get(0);
				}
			}
			// An index beyond datas, or a banner tap with no banners, yields no item and no
			// callback.
			if (mListener != null && item != null) {
				mListener.onClick(categoryType,item);
			}
		}
	}
}
