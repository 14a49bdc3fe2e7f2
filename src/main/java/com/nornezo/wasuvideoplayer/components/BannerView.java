/*
 * Shows a column's asset items as an image banner that advances by itself and can be swiped
 * endlessly, with a row of indicator dots and a title and description for the current page. The
 * constructor fills mImageViews, mAssetItems and mTipImageViews from the column data. Two native
 * ad loaders may later insert one ad each into the same lists at fixed positions. The pager's
 * adapter reports Integer.MAX_VALUE pages and maps each position onto mImageViews by modulo, while
 * a Handler re-posts a runnable every TIME milliseconds to step forward. Clicks go either to the
 * ad SDK or, with an analytics event, to the registered OnAssertItemClickListener, and owners
 * pause, resume or end auto-advance through the three handler methods.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerView extends LinearLayout implements View.OnClickListener {
	Activity mContext;
	/**
	 * Delay in milliseconds between automatic page advances, used for every post of
	 * mViewpagerRunnable.
	 */
	static final int TIME = 5000;
	Handler mHandler;
	LinearLayout mGroupLayout;
	List<BannerHomeItemView> mImageViews;
	List<ImageView> mTipImageViews;
	List<AssetItem> mAssetItems;
	TextView mAssert_title,mAssert_desc;
	ViewPager mViewPager;
	BannerAdapter mAdapter;
	OnAssertItemClickListener mListener;
	Runnable mViewpagerRunnable;
	ColumnDataItem mData;
	
	/**
	 * Order matters: initView sets mContext and mAdapter, which the ad callbacks and initData use,
	 * and initData creates mHandler, which initRunnable posts to at once.
	 */
	public BannerView(Activity context,ColumnDataItem data) {
		super(context);
		initView(context);
		loadAdData();
		initData(data);
		initListener();
		initRunnable();
	}
	
	private void initData(ColumnDataItem data){
		mData = data;
		mImageViews = new ArrayList<BannerHomeItemView>();
		mTipImageViews = new ArrayList<ImageView>();
		mAssetItems = new ArrayList<AssetItem>();
		
		if (mData != null && mData.datas != null && mData.datas.size() > 0) {
			// reduce counts skipped entries so kept items get contiguous indices: for [a, iOS-only
			// ad, b], a goes to 0 and b goes to 2-1=1.
			int reduce = 0;
			for (int i = 0; i < mData.datas.size(); i++) {
				AssetItem item = mData.datas.get(i);
				// skip ads that are not meant for Android
				if (item != null && "ad".equals(item.type) && !item.ad_extends.plat.toUpperCase().contains("ANDROID")) {
					reduce++;
				} else {
					addImageView(item, i-reduce);
				}
			}
		}
		// Starting far from position 0 lets the user swipe backwards; with 5 items it starts at
		// 500, and 500 % 5 = 0 shows the first item.
		mViewPager.setCurrentItem(mImageViews.size() * 100);
		mHandler = new Handler();
		
		// Shows the first item's text and reports an ad impression if that item is an ad.
		setTitleAndDesc(0);
	}


	private IMvNativeAdLoader mNativeLoader1;
	/**
	 * Every ad returned by loader 1 is kept here, and setTitleAndDesc checks membership to tell
	 * which loader an on-screen ad came from; isShowAd1 records that its impression was reported,
	 * and the loader 2 fields below work the same way.
	 */
	private ArrayList<IMvNativeAd> mvNativeAds1 = new ArrayList<IMvNativeAd>();
	private boolean isShowAd1 = false;
	private IMvNativeAdLoader mNativeLoader2;
	private ArrayList<IMvNativeAd> mvNativeAds2 = new ArrayList<IMvNativeAd>();
	private boolean isShowAd2 = false;
	
	/**
	 * Each loader inserts only the first non-null ad it returns. The first goes to slot 1. The
	 * second goes to slot 8, or 7 if the first is absent, and becomes 8 once the first is inserted
	 * ahead of it. A shorter list takes the second at its end; for the first, List.add throws
	 * unless the list already holds at least one item.
	 */
	private void loadAdData(){
		mNativeLoader1 = Mvad.initNativeAdLoader(mContext,
				"MVAD_AD_ID_1", new IMvNativeAdListener() {
					@Override
					public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds) {
						IMvNativeAd mNativeAd = null;
						if (nativeAds != null) {
							mvNativeAds1.addAll(nativeAds);
							for (IMvNativeAd ad : nativeAds) {
								if (ad != null) {
									mNativeAd = ad;
									break;
								}
							}

							if (mNativeAd != null) {
								// Builds a banner item from the ad's JSON content and keeps the ad
								// object in ad_extends, so clicks and impressions can reach the
								// SDK.
								AssetItem rObj = getAssetItem(mNativeAd.getContent(),mNativeAd);
								addImageView(rObj, 1);
								mAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onNativeAdLoadFailed() {
					}
				}, false);
		// Loads only while no ads from this loader are held.
		if (mvNativeAds1.size() <= 0) {
			mNativeLoader1.loadAds();
		}
		
		mNativeLoader2 = Mvad.initNativeAdLoader(mContext,
				"MVAD_AD_ID_2", new IMvNativeAdListener() {
					@Override
					public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds) {
						IMvNativeAd mNativeAd = null;
						if (nativeAds != null) {
							mvNativeAds2.addAll(nativeAds);
							for (IMvNativeAd ad : nativeAds) {
								if (ad != null) {
									mNativeAd = ad;
									break;
								}
							}

							if (mNativeAd != null) {
								AssetItem rObj = getAssetItem(mNativeAd.getContent(),mNativeAd);
								if(mvNativeAds1.size()>0)
									addImageView(rObj, Math.min(8, mAssetItems.size()));
								else {
									addImageView(rObj, Math.min(7, mAssetItems.size()));
								}
								mAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onNativeAdLoadFailed() {
					}
				}, false);
		if (mvNativeAds2.size() <= 0) {
			mNativeLoader2.loadAds();
		}	
	}

	private void initView(Activity context) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_pager,
				this, true);

		mGroupLayout = (LinearLayout) view.findViewById(R.id.viewGroup);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);

		ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
		// Height follows the screen width at a 36:20 ratio; a 1080 px width gives 1080*20/36 = 600
		// px.
		lp.height = Constants.screen_width*20/36;
		mViewPager.setLayoutParams(lp);
		
		mAdapter = new BannerAdapter();
		mViewPager.setAdapter(mAdapter);

		// replace the pager's scroller to control the page transition duration
		try {
			Field mScroller;
			// Reads ViewPager's private scroller field by name; if it is absent or can't be
			// accessed, the exception is printed and the default scroller stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					mViewPager.getContext(), new LinearInterpolator());
			// Every page change, swiped or automatic, then animates linearly over 300 ms.
			scroller.setmDuration(300);
			mScroller.set(mViewPager, scroller);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		mAssert_title = (TextView) view.findViewById(R.id.assert_title);
		mAssert_desc = (TextView) view.findViewById(R.id.assert_desc);
	}

	public void setOnAssertItemClickListener(OnAssertItemClickListener l) {
		this.mListener = l;
	}

	@Override
	public void onClick(View v) {
		// The tag is the AssetItem attached in addImageView.
		AssetItem ass = (AssetItem) v.getTag();
		// Items built from a native ad pass the click to the SDK and skip analytics and the
		// listener; other items do nothing unless a listener is set.
		if(null != ass && null != ass.ad_extends && null != ass.ad_extends.ad_obj){
			((IMvNativeAd)ass.ad_extends.ad_obj).onAdClicked();
		}else if (mListener != null && null != ass) {
			
			BannerHomeItemView imageView = (BannerHomeItemView)v;
			int index = imageView.getIndex();
			// Event names are one-based: the item at index 0 logs Shouye_coverflow_1.
			String eventName = "Shouye_coverflow_" + (index+1);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", ass.title);
			map.put("id", ass.id);
			MobclickAgent.onEvent(MyApplication.context, eventName, map);
			
			// The category comes from the column type of the data passed to the constructor.
			CategoryDO categoryType = Constants.getCategory(null, null, mData.column_type);
			mListener.onClick(categoryType, ass);
		}
	}

	private void initListener(){
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Set true once a scroll reaches settling; an idle state reached straight from
			// dragging leaves it false, meaning the page did not move.
			boolean isScrolled = false;

			@Override
			public void onPageScrollStateChanged(int status) {
				switch (status) {
				case ViewPager.SCROLL_STATE_IDLE:
					// Only at either end of the Integer.MAX_VALUE range, after a drag that did not
					// move the page, the pager jumps to the opposite end, so swiping past an end
					// wraps around.
					if (mViewPager.getCurrentItem() == mViewPager.getAdapter()
							.getCount() - 1 && !isScrolled) {
						mViewPager.setCurrentItem(0);
					} else if (mViewPager.getCurrentItem() == 0 && !isScrolled) {
						mViewPager.setCurrentItem(mViewPager.getAdapter()
								.getCount() - 1);
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					isScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isScrolled = true;
					break;

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int postion) {
				// Maps the virtual position to an item; position 501 with 5 items gives index 1.
				int index = postion % mImageViews.size();
				setTipImage(index);
				
				setTitleAndDesc(index);
			}
		});
	}
	
	private void initRunnable(){
		mViewpagerRunnable = new Runnable() {
			@Override
			public void run() {
				// Steps one page forward and wraps to 0 at the adapter's last position.
				int nowIndex = mViewPager.getCurrentItem();
				int count = mViewPager.getAdapter().getCount();
				if (nowIndex + 1 >= count) {
					mViewPager.setCurrentItem(0);
				} else {
					mViewPager.setCurrentItem(nowIndex + 1);
				}
				// Re-posting stops once removeHandler nulls mHandler. The first post in
				// initRunnable also goes through mHandler.
				if (mHandler != null) {
					mHandler.postDelayed(mViewpagerRunnable, TIME);
				}
			}
		};
		mHandler.postDelayed(mViewpagerRunnable, TIME);
	}
	/**
	 * Highlights the dot at selectItems and clears every other dot.
	 */
	private void setTipImage(int selectItems) {
		for (int i = 0; i < mTipImageViews.size(); i++) {
			if (i == selectItems) {
				if(mTipImageViews.get(i)!=null)
					mTipImageViews.get(i).setBackgroundResource(R.drawable.dot_selected1);
			} else {
				if(mTipImageViews.get(i)!=null)
					mTipImageViews.get(i).setBackgroundResource(R.drawable.dot_none1);
			}
		}
	}
	private void setTitleAndDesc(int index){
		// index comes from a modulo over mImageViews, and addImageView inserts into mAssetItems at
		// the same index.
		AssetItem item = mAssetItems.get(index);
		mAssert_title.setText(item.title);
		mAssert_desc.setText(item.desc);
		
		// report each ad impression only once
		if(null != item.ad_extends && null != item.ad_extends.ad_obj && item.ad_extends.ad_obj instanceof IMvNativeAd){
			// Each ad is matched to the loader that returned it. Each flag limits the report
			// to once per BannerView.
			if(mvNativeAds1.contains(item.ad_extends.ad_obj) && !isShowAd1){
				((IMvNativeAd)item.ad_extends.ad_obj).onAdShowed();
				isShowAd1 = true;
			}
			if(mvNativeAds2.contains(item.ad_extends.ad_obj) && !isShowAd2){
				((IMvNativeAd)item.ad_extends.ad_obj).onAdShowed();
				isShowAd2 = true;
			}
		}
	}
	public class BannerAdapter extends PagerAdapter {

		// effectively endless paging; positions are mapped onto mImageViews by modulo
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// One view serves every position with the same remainder, so when there are few items,
			// a view leaving one position may still be shown at another. It is removed only when
			// there are more items than the current page plus the offscreen pages on both sides,
			// for example more than 3 with a limit of 1.
			if (mImageViews.size() > mViewPager.getOffscreenPageLimit() * 2 + 1) {
				((ViewPager) container).removeView(mImageViews.get(position
						% mImageViews.size()));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Removing first detaches the view from any earlier position it served, since one view
			// cannot be added to the container twice.
			BannerHomeItemView ImageView = mImageViews.get(position
					% mImageViews.size());
			((ViewPager) container).removeView(ImageView);
			((ViewPager) container).addView(ImageView, 0);
			return ImageView;
		}

	}

	/**
	 * Clears any pending run before posting, so only one advance is queued.
	 */
	public void resumeHandler() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mViewpagerRunnable);
			mHandler.postDelayed(mViewpagerRunnable, TIME);
		}
	}

	public void stopHandler() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mViewpagerRunnable);
		}
	}

	/**
	 * Nulling mHandler stops the runnable from re-posting and makes resumeHandler and stopHandler
	 * do nothing from then on.
	 */
	public void removeHandler() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mViewpagerRunnable);
			mHandler = null;
		}
	}

	
	private void addImageView(AssetItem item, int i){
		// Inserting at i shifts later items up; the view also gets i as its index, which onClick
		// uses for the analytics event name.
		mAssetItems.add(i, item);
		try {
			BannerHomeItemView imageView = new BannerHomeItemView(mContext,item,i);
			imageView.setOnClickListener(this);
			imageView.setTag(item);
			mImageViews.add(i, imageView);
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}

		// A square dot of Tools.dip2px(6) with a Tools.dip2px(5) left margin is appended for each
		// added item, so the number of dots tracks the number of items.
		ImageView tipImg = new ImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Tools.dip2px(MyApplication.context, 6),
				Tools.dip2px(MyApplication.context, 6));
		params.leftMargin = Tools.dip2px(MyApplication.context, 5);
		tipImg.setLayoutParams(params);

		mTipImageViews.add(tipImg);
		if (i == 0) {
			mTipImageViews.get(i).setBackgroundResource(R.drawable.dot_selected1);
		} else {
			mTipImageViews.get(i).setBackgroundResource(R.drawable.dot_none1);
		}

		mGroupLayout.addView(tipImg);
	}
	private AssetItem getAssetItem(JSONObject obj,IMvNativeAd mNativeAd){
		AssetItem rObj = new AssetItem();
		// Keys are read in order, and a missing key throws JSONException and leaves the later
		// fields unset. If title, desc or contentimg is missing, ad_extends stays null and a click
		// is handled like a normal item.
		try {
			rObj.title = obj.getString("title");
			rObj.desc = obj.getString("desc");
			rObj.pic = obj.getString("contentimg");
			rObj.ad_extends = new AdExtendsItem();
			rObj.ad_extends.ad_obj = mNativeAd;
			rObj.ad_extends.ad_logo = obj.getString("logo");
			rObj.ad_extends.ad_text = obj.getString("btntext");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rObj;
	}
}
