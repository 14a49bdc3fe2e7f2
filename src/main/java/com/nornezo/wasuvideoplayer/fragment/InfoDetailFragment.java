/*
 * Shows the related items for a detail page in a list and hands the chosen one to
 * mListener.onRelated, either on a tap or through nextRelated. onActivityCreated reads the
 * arguments, then runs initViews, initEvents and initDatas in that order; initDatas starts an HTTP
 * fetch of the mDetailData.related URL. The list can arrive from that response or from
 * setData(obj, cid, 2). Both paths replace mRelatedList and mAdapter and reset mNextIndex. After
 * an HTTP load, two native ad loaders each insert one ad item into the adapter.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.InfoRelatedAdapter;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资迅(collect)详情页面
 */
public class InfoDetailFragment extends BaseFragment implements View.OnClickListener  {

	private  static  final String TAG	=  "InfoDetailFragment";
	
	ListView listview;
	
	private LayoutInflater mInflater = null;
	
	TextView tv_empty_title;
	TextView tv_empty_msg;
	int mType;
	
	/**
	 * Position in mRelatedList of the item nextRelated hands out next; reset to 0 whenever a new
	 * list is requested or set.
	 */
	private int	mNextIndex = 0;
	
	
	
	
	InfoRelatedAdapter	mAdapter;
	
	/**
	 * "DATA" is always stored, even when null, while "ITEM" and "DETAIL" are added only when
	 * non-null, so the containsKey checks in onActivityCreated leave those fields untouched
	 * otherwise; "TYPE" is never put here, so mType stays 0.
	 */
	public static InfoDetailFragment newInstance(CategoryDO c,AssetItem detailData, RDJJDO obj) {
		InfoDetailFragment newFragment = new InfoDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("DATA", c);
		if(detailData !=null){
			bundle.putSerializable("ITEM", detailData);
		}
		if(obj !=null){
			bundle.putSerializable("DETAIL", obj);
		}
	
		newFragment.setArguments(bundle);
		return newFragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_detail, null);
		mInflater = inflater;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments()!=null) {
			if (getArguments().containsKey("DATA")) {
				mCategoryType = (CategoryDO) getArguments().getSerializable("DATA");
			}
			if (getArguments().containsKey("DETAIL")) {
				mDetailData = (RDJJDO) getArguments().getSerializable("DETAIL");
			}
			if (getArguments().containsKey("TYPE")){
				mType = getArguments().getInt("TYPE");
			}	
			if (getArguments().containsKey("ITEM")){
				mAssetData = (AssetItem) getArguments().getSerializable("ITEM");
			}	
		}
		// initViews must run before initDatas, because the response handler and setData write into
		// listview.
		initViews();
		initEvents();
		initDatas();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onDestroy() {
		HttpDataClient.cancel(getActivity());
		super.onDestroy();
	
	}
	
	/**
	 * 初始化控件
	 */
	protected void initViews() {
		super.initViews();
		listview = (ListView)getView().findViewById(R.id.listview_info);
		
		LinearLayout empty_view = (LinearLayout)getView().findViewById(R.id.all_none);
		tv_empty_title = (TextView)getView().findViewById(R.id.tv_empty_title);
		tv_empty_msg = (TextView)getView().findViewById(R.id.tv_empty_msg);
		// The ListView shows the all_none layout whenever it has no adapter or the adapter is
		// empty, so a failed or skipped fetch leaves that view visible.
		listview.setEmptyView(empty_view);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
	
	}
	
	/**
	 * 加载数据
	 */
	protected void initDatas() {
		super.initDatas();
		
		// With no detail data or an empty related URL, no fetch or banner runs and the empty view
		// remains.
		if(mDetailData!=null && !TextUtils.isEmpty(mDetailData.related)){
			getRelatedDataList(mDetailData.related);
			super.initWasuBannerAds(mDetailData.related);
		}
		
	}

	/**
	 * initialize events
	 */
	protected void initEvents() {
		super.initEvents();
	}

	@Override
	public void setData(CategoryDO c,AssetItem detailData, RDJJDO rDjjdo,String selectId,boolean isRefleshRelated) {
		super.setData(c,detailData, rDjjdo,selectId,isRefleshRelated);
		if(isRefleshRelated){
			if(!TextUtils.isEmpty(mDetailData.related)){
				getRelatedDataList(mDetailData.related);
			}
		}
		initAds();
	}
	
	/**
	 * Passes null to initWasuBannerAds when the related URL is empty.
	 */
	private void initAds(){
		String	url = null;
		if(!TextUtils.isEmpty(mDetailData.related)){
			url = mDetailData.related;
		}
		super.initWasuBannerAds(url);
		
	}
	
	/*
	 * 详情信息，相关信息回来以后设置  
	 * 注：相关信息可能被填充多次
	 */
	@Override
	public void setData(Object obj,String cid, int type) {
		super.setData(obj,cid, type);
		
		if(obj==null || getActivity() == null || tv_empty_title==null)
			return;
	
		tv_empty_title.setText(R.string.empty_title);
		tv_empty_msg.setText(R.string.empty_message);
		
		if(type==1){
			 mDetailData = (RDJJDO)obj;
			if( mDetailData!=null && cid!=null && cid.equals("86")){
				
			}
		}else if(type==2){
			mRelatedList = (List<AssetItem>)obj;
			mAdapter = new InfoRelatedAdapter(getActivity(), mRelatedList);
			listview.setAdapter(mAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Unlike the HTTP path, this listener forwards the item without checking for
					// an ad payload.
					mListener.onRelated(mAdapter.getItem(position));
				}
			});
			mNextIndex = 0;// 相关预设
		}
	}
	
	/**
	 * Returns items in list order and advances the index; videoId is not used. For example, with 3
	 * items, successive calls pass items 0, 1 and 2 to the listener and return true, then return
	 * false. mRelatedList must be non-null.
	 */
	@Override
 	public boolean nextRelated(String videoId)
 	{
 		boolean	hasNext = false;
 		
 		AssetItem       nextItem = null;
    	
        if (mNextIndex < mRelatedList.size())
        {
        	nextItem = (AssetItem)mRelatedList.get(mNextIndex);
        	hasNext = true;
        	mNextIndex++;
        }

		if (hasNext && (nextItem != null))
		{
			mListener.onRelated(nextItem);
		}
		
 		return hasNext;
 	}
	
	@Override
	public void onClick(View view) {
		view.getId();
	}
	
    /**
     * 数据请求 
     */
    private void getRelatedDataList(String url){
		RequestParams params = new RequestParams();
		HttpDataClient.get(url, params, homeDataResponseHandler);
		mNextIndex = 0;// 相关预设
	}

    /**处理回调数据
     * 
     */
	AsyncHttpResponseHandler homeDataResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
		};

		@Override
		public void onRetry() //点击重试
		{

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			

			// A null or empty array calls onRetry, which does nothing here, so the previous list
			// stays.
			if (response != null && response.length() > 0) {
				try {
					// The list is replaced, not appended to, and array entries that are not JSON
					// objects are skipped.
					mRelatedList = new ArrayList<>();
					for (int i = 0; i < response.length(); i++) {
						JSONObject obj = response.optJSONObject(i);
						if(obj!=null){
							mRelatedList.add(new AssetItem(obj));
						}
					}
					// If the fragment is detached, the new list is stored but no adapter is built;
					// loadAds then exits because there is no activity.
					if (getActivity() != null) {
						mAdapter = new InfoRelatedAdapter(getActivity(),mRelatedList);
						listview.setAdapter(mAdapter);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
								// Items carrying an ad object report the click to the ad SDK
								// instead of opening; other items become mAssetData and go to the
								// listener.
								if(mAdapter.getItem(position) != null 
										&& mAdapter.getItem(position).ad_extends != null 
										&&	mAdapter.getItem(position).ad_extends.ad_obj != null)
									((IMvNativeAd)mAdapter.getItem(position).ad_extends.ad_obj).onAdClicked();
								else
								{
									AssetItem item = mAdapter.getItem(position);
									mAssetData = item;
						        	mListener.onRelated(mAssetData);
								}
							}

						});
					}
					//加载广告
					 loadAds();
				} catch (JsonSyntaxException jex) {
					// On this exception, only the entries parsed before the failure remain in
					// mRelatedList, no adapter is set and no ads load.
					jex.printStackTrace();
				}
			} else {
				onRetry();
			}
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		};

		@Override
		public void onFinish() {
		}
	};

	private void loadAds(){
		// Ads load unless the category is charged (isCharge == 1) and the user is a VIP; a null
		// category always loads them.
		if (mCategoryType == null || 1 != mCategoryType.isCharge ||  !Tools.isVip())
		{
			String adSpaceid = "YOUR_AD_SPACE_ID_1";
			
			if (getActivity() != null)
			{
				// Each loader has its own listener, which places its ad at a different position.
				IMvNativeAdLoader nativeLoader = Mvad.initNativeAdLoader(getActivity(), adSpaceid, mvNativeAdListener1, false);
				nativeLoader.loadAds();
				
				adSpaceid = "YOUR_AD_SPACE_ID_2";
				nativeLoader = Mvad.initNativeAdLoader(getActivity(), adSpaceid, mvNativeAdListener2, false);
				nativeLoader.loadAds();
			}
			
		}
	}
	
	/**
	 * Takes the first non-null ad, converts it to an AssetItem and inserts it at index 1, only
	 * when the adapter holds at least one item.
	 */
	IMvNativeAdListener mvNativeAdListener1 = new IMvNativeAdListener()
	{
		@Override
		public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds) {
			if(nativeAds !=null)
			{
				AssetItem       adObject   = null;
				IMvNativeAd 	realad 	   = null;
				
				for (IMvNativeAd nativead : nativeAds)
				{
					if(nativead != null)
					{
						realad = nativead;
						break;
					}
				}
				
				if (realad != null)
				{
					adObject = AssertUtils.getAssetItem(realad, realad.getContent());
					
					if (mAdapter != null && mAdapter.getCount()>0 )
					{
						mAdapter.insert(adObject, 1);
					}
				}
				
			}
		}

		@Override
		public void onNativeAdLoadFailed() {
			
		}
	};
	
	/**
	 * Inserts at index 7 only when the adapter holds more than 6 items. Indexes count any earlier
	 * insert: with 10 items, if listener 1 answers first, its ad sits at 1 and this ad goes at 7
	 * of 11.
	 */
	IMvNativeAdListener mvNativeAdListener2 = new IMvNativeAdListener()
	{
		@Override
		public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds) {
			if(nativeAds !=null)
			{
				AssetItem       adObject   = null;
				IMvNativeAd 	realad 	   = null;
				
				for (IMvNativeAd nativead : nativeAds)
				{
					if(nativead != null)
					{
						realad = nativead;
						break;
					}
				}
				
				if (realad != null)
				{
					adObject = AssertUtils.getAssetItem(realad, realad.getContent());
					
					if (mAdapter != null && mAdapter.getCount()>6 )
					{
						mAdapter.insert(adObject, 7);
					}
				}
				
			}
		}

		@Override
		public void onNativeAdLoadFailed() {
			
		}
	};
	
}
