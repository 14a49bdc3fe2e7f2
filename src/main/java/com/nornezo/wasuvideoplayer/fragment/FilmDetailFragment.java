/*
 * Shows one title's details in a swipeable pager: a description page, an episode page for TV
 * series only, and a related-titles grid into which native ads are spliced. onActivityCreated
 * first copies the fragment arguments into fields, then runs initViews, initEvents and initDatas
 * in that order, since each step needs what the previous one built. Detail text arrives through
 * the setData overloads and is rendered by showDetail. Related titles come from the "DETAILLIST"
 * argument or from an HTTP fetch of the detail's related URL. Taps on related items, and
 * nextRelated for auto-advance, hand the chosen AssetItem to the inherited mListener.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.nornezo.wasuvideoplayer.adapter.DetailViewPagerAdapter;
import com.nornezo.wasuvideoplayer.adapter.EpisodeAdapter;
import com.nornezo.wasuvideoplayer.adapter.RelatedAdapter;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.model.RelatedListDO;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 影视／播放详情
 */
public class FilmDetailFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "FilmDetailFragment";
	
	/**
	 * Category id from the "CID" argument, passed on to the setData calls in initDatas.
	 */
	String mCId;
	/**
	 * Content type from the "TYPE" argument; initDatas hands it to setData, where only type 2
	 * builds the related grid.
	 */
	int mType;
	
	TextView tv_empty_title;
	
	TextView tv_empty_msg;
	
	
	LinearLayout detailFilter = null;
	
	ViewPager detailVP = null;
	
	Button detail_filter1 = null;
	Button detail_filter2 = null;
	Button detail_filter3 = null;
	
	
	TextView tvFilmName;// 影片名称
	TextView tvFilmDirector;// 导演
	TextView tvFilmActor;// 演员
	TextView tvFilmArea;// 地区
	TextView tvFilmHits;// 播放量
	TextView tvFilmDesc;// 简介
	TextView tvEpiName;// 剧集名称
	
	/**
	 * Pager pages in order: description, then the episode page only for series, then related, so
	 * the last index is always the related page.
	 */
	List<View> mViewList = null;
	
	
	/***************
  电视剧分页
  ***************/
	private LayoutInflater inflater = null;
	private LinearLayout series_detail_episode_range = null;
	private GridView series_detail_episode_gridview = null;
	
	private EpisodeAdapter episodeAdapter = null;
	
	private int count = 0;
	private String[] epis = null;
	private int episodes = 0;
	private int selectedPos = 0;

	private ImageView episodeLeft = null;
	private RelativeLayout.LayoutParams LeftParams = null;
	
	
	// 相关推荐
	 RelatedAdapter mAdapter;
   LayoutInflater mInflater;
	private GridView gvFilmDetailRelated = null;
	
	/**
	 * "DATA" is always put, even when c is null, while "DETAIL" and "ITEM" are added only when
	 * non-null, so onActivityCreated tests each key with containsKey.
	 */
	public static FilmDetailFragment newInstance(CategoryDO c, AssetItem assetItem, RDJJDO obj) {

		FilmDetailFragment newFragment = new FilmDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("DATA", c);
		
		if (obj != null) {
			bundle.putSerializable("DETAIL", obj);
		}
		if (assetItem != null) {
			bundle.putSerializable("ITEM", assetItem);
		}
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_film_detail, null);
		mInflater = inflater;
		return view;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read before initViews because initViews checks mCategoryType to pick the
		// series episode layout.
		if (getArguments() != null) 
		{
			if (getArguments().containsKey("DATA")) 
			{
        mCategoryType = (CategoryDO)getArguments().getSerializable("DATA"); 
			}
			
			if (getArguments().containsKey("CID")) 
			{
        mCId = getArguments().getString("CID");
			}
			
			if (getArguments().containsKey("DETAIL")) {
        mDetailData = (RDJJDO)getArguments().getSerializable("DETAIL");
			}
			
			if (getArguments().containsKey("TYPE")) {
        mType = getArguments().getInt("TYPE");
			}
			
			if (getArguments().containsKey("ITEM")) {
        mAssetData = (AssetItem)getArguments().getSerializable("ITEM");
			}
			
			if (getArguments().containsKey("DETAILLIST")) {
          RelatedListDO relatedListDO = (RelatedListDO) getArguments().getSerializable("DETAILLIST");
          // A null holder or null datas leaves mRelatedList unchanged, so initDatas then skips
          // building the grid from arguments.
          if (relatedListDO != null && relatedListDO.datas != null) {
              mRelatedList = relatedListDO.datas;
          }
      }
		}
		
		// Order matters: initEvents attaches listeners to views that initViews looks up, and
		// initDatas gives the pager the view list that initViews filled.
		initViews();
		initEvents();
		initDatas();
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * 初始化界面
	 */
	@Override
	protected void initViews() {
        super.initViews();
        
        inflater = LayoutInflater.from(getActivity());
        
        detail_filter1 = (Button)getView().findViewById(R.id.detail_filter1);
        detail_filter2 = (Button)getView().findViewById(R.id.detail_filter2);
        // With the middle tab hidden, only the description and related tabs are clickable; the
        // series episode page is reached only by swiping.
        detail_filter2.setVisibility(View.GONE);
        detail_filter3 = (Button)getView().findViewById(R.id.detail_filter3);
        
        detailFilter = (LinearLayout)getView().findViewById(R.id.detail_filter);
        detailVP = (ViewPager)getView().findViewById(R.id.detail_vp);
        
		mViewList = new ArrayList<View>();
		View descView = mInflater.inflate(R.layout.film_detail_desc, null);
		
		tvFilmName = (TextView)descView.findViewById(R.id.film_detail_filmname);
		tvFilmDirector = (TextView)descView.findViewById(R.id.film_detail_filmdirector);
		tvFilmActor = (TextView)descView.findViewById(R.id.film_detail_filmactor);
		tvFilmArea = (TextView)descView.findViewById(R.id.film_detail_filmarea);
		tvFilmHits = (TextView)descView.findViewById(R.id.film_detail_filmhits);
		tvFilmDesc = (TextView)descView.findViewById(R.id.film_detail_filmdesc);

        tv_empty_title = (TextView) getView().findViewById(R.id.tv_empty_title);
        tv_empty_msg = (TextView) getView().findViewById(R.id.tv_empty_msg);
		
		mViewList.add(descView);

		// A non-series title still inflates the film episode layout so tvEpiName can be looked up,
		// but that view is never added to the pager.
		View episodeView = mInflater.inflate(R.layout.film_detail_episodes, null);
        if (mCategoryType != null && "电视剧".equals(mCategoryType.name)) {
            episodeView = mInflater.inflate(R.layout.series_detail_episodes, null);
            series_detail_episode_range = (LinearLayout)episodeView.findViewById(R.id.series_detail_episode_range);
            series_detail_episode_gridview = (GridView)episodeView.findViewById(R.id.series_detail_episode_gridview);
            mViewList.add(episodeView);
        }
		
		tvEpiName = (TextView)episodeView.findViewById(R.id.episode_num);
		
		View relatedView = mInflater.inflate(R.layout.film_detail_related, null);
		gvFilmDetailRelated = (GridView)relatedView.findViewById(R.id.film_detail_related_gridview);
        LinearLayout empty_view = (LinearLayout)relatedView.findViewById(R.id.empty_view);
        // These locals shadow the fields of the same name: the fields hold the fragment root's
        // empty texts, these hold the related page's.
        TextView tv_empty_title = (TextView)relatedView.findViewById(R.id.tv_empty_title);
        TextView tv_empty_msg = (TextView)relatedView.findViewById(R.id.tv_empty_msg);
        // The empty layout stays visible while the related grid has no items, for example before
        // the fetch returns.
        gvFilmDetailRelated.setEmptyView(empty_view);
        tv_empty_title.setText(R.string.empty_title);
        tv_empty_msg.setText(R.string.empty_message);
		mViewList.add(relatedView);
		
	}
	
	
	@Override
	protected void initActionBar() {
	    super.initActionBar();
	}
	
	
	@Override
	protected void initDatas() {
        super.initDatas();
        
        // The pager adapter takes the view list built in initViews, so initViews must already have
        // run.
        detailVP.setAdapter(new DetailViewPagerAdapter(mViewList));
        detailVP.setCurrentItem(0);
        
        // Argument data is applied as type 1 for the detail and mType for the related list;
        // setData draws only once the views exist, which initViews has ensured.
        if (mDetailData != null) {
            setData(mDetailData, mCId, 1);
        }
        if (mRelatedList != null) {
            setData(mRelatedList, mCId, mType);
        }
        
        // When the detail has a related URL, related titles are fetched and banner ads are set up
        // with that same URL; without one, neither happens here.
        if (mDetailData != null) {
            if (!TextUtils.isEmpty(mDetailData.related)) {
                getRelatedDataList(mDetailData.related);
                super.initWasuBannerAds(mDetailData.related);
            }
        }
	}
	
	@Override
	protected void initEvents() {
        super.initEvents();

        detail_filter1.setOnClickListener(this);
        detail_filter3.setOnClickListener(this);
        
        detailVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int i) {
				// Page 0 highlights detail_filter1 and the last (related) page highlights
				// detail_filter3, matching the indices set in onClick.
				if (i == 0) {
          detail_filter1.setTextColor(getResources().getColor(R.color.tab_text_off));
          detail_filter3.setTextColor(getResources().getColor(R.color.text_series));
          detail_filter1.setBackgroundResource(R.drawable.detail_select_bg);
          detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				} else if (i == mViewList.size() - 1) {
          detail_filter1.setTextColor(getResources().getColor(R.color.text_series));
          detail_filter3.setTextColor(getResources().getColor(R.color.tab_text_off));
          detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
          detail_filter3.setBackgroundResource(R.drawable.detail_select_bg);
          
          // 切到相关推荐页时只加载一次广告
          if(!isLoadAd) {
              // isLoadAd keeps repeat visits to the related page from loading and inserting the ads again.
              loadAds();
              isLoadAd = true;
          }
				}
			}
			
			@Override
			public void onPageScrolled(int i, float v, int i2) {	
			}
			
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}
	
	
	/**
	 * Finds videoId in mRelatedList and reports the item after it, wrapping to the first item when
	 * the id is empty, not found or last. Example with [A, B, C]: B gives C, C gives A, an unknown
	 * id gives A. Returns false only when the list is null or empty.
	 */
	@Override
   public boolean nextRelated(String videoId) {
     boolean hasNext = false;
     AssetItem nextItem = null;
     if (mRelatedList != null && mRelatedList.size() > 0) {
         for (int i = 0; i < mRelatedList.size(); i++) {
             AssetItem nowItem = mRelatedList.get(i);
             if (!StringUtils.isEmpty(videoId) && videoId.equals(nowItem.id)) {
                 if ((i + 1) < mRelatedList.size()) {
                     nextItem = mRelatedList.get(i + 1);
                     hasNext = true;
                 }
                 break;
             }
         }
         if (!hasNext) {
             nextItem = mRelatedList.get(0);
             hasNext = true;
         }
     }
     if (hasNext && nextItem != null) {
         mListener.onRelated(nextItem);
     }
     
     return hasNext;
	}
	
	
	@Override
	public void onResume()
	{
	  super.onResume();
	  MobclickAgent.onPageStart("FilmDetailFragment"); 
	}

	@Override
	public void onPause()
	{
	  super.onPause();
	  MobclickAgent.onPageEnd("FilmDetailFragment");
	}
	
	@Override
	public void setData(CategoryDO c, AssetItem detailData, RDJJDO obj, String selectId, boolean isRefleshRelated) {
	    // The base class stores the arguments first, then the detail is redrawn from mDetailData;
	    // isRefleshRelated also refetches the related list, and banner ads are set up again on
	    // every call.
	    super.setData(c, detailData, obj, selectId, isRefleshRelated);
	    
	    showDetail();
	    if (isRefleshRelated) {
            if (!TextUtils.isEmpty(mDetailData.related)) {
                getRelatedDataList(mDetailData.related);
            }
        }
      initAds();
	}
	
	private void initAds() {
      String url = null;
      // An empty related URL is passed on as null rather than as an empty string.
      if (!TextUtils.isEmpty(mDetailData.related)) {
          url = mDetailData.related;
      }
      super.initWasuBannerAds(url);
	}
	
	private void showDetail() {
      if (!(mDetailData == null)) {
              // Category cid "86" gets a reduced layout: name, director and actor are hidden, and
              // the area line shows only the type.
              if (mCategoryType != null && "86".equals(mCategoryType.cid)) {
                  tvFilmName.setVisibility(View.GONE);
                  tvFilmDirector.setVisibility(View.GONE);
                  tvFilmActor.setVisibility(View.GONE);
                  
                  tvFilmArea.setText("类型 : " + mDetailData.type);
                  tvFilmHits.setText("播放量 : " + mDetailData.hits);
                  tvFilmDesc.setText("简介" + "\n" +  mDetailData.desc);
              } else {
                  tvFilmName.setText(mDetailData.name);
                  tvFilmDirector.setText("导演 : " + mDetailData.director);
                  tvFilmActor.setText("主演 : " + mDetailData.actor);
                  tvFilmArea.setText("地区 : " + mDetailData.area + "    "+ "类型 : " + mDetailData.type);
                  // Play count is written only when isCharge is not 1, so for charged categories
                  // the hits view keeps whatever it held before.
                  if (1 != mCategoryType.isCharge) {
                      tvFilmHits.setText("播放量 : " + mDetailData.hits);
                  }
                  
                  tvFilmDesc.setText("简介" + "\n" +  mDetailData.desc);
              }
      }
      
      // tvEpiName sits on the episode view and is set only when the detail has a non-empty name.
      if (!(tvEpiName == null || mDetailData == null)) {
          if (!TextUtils.isEmpty(mDetailData.name)) {
              tvEpiName.setText(mDetailData.name + "");
          }
      }
	}
	
	
	@Override
	public void setData(Object obj, String cid, int type) {
        super.setData(obj, cid, type);
        
        // Calls that arrive before initViews (tvFilmName still null) or while detached (no
        // activity) reach the base class but draw nothing. Type 1 carries an RDJJDO detail, type 2
        // a list of related AssetItems.
        if (!(obj == null || getActivity() == null || tvFilmName == null)) {
            if (type == 1) {
                if (obj != null) {
                    mDetailData = (RDJJDO)obj;
                    
                    showDetail();
                }
            } else if (type == 2) {
                List<AssetItem> list = (List<AssetItem>)obj;
                mAdapter = new RelatedAdapter(getActivity(), list);
                
                gvFilmDetailRelated.setAdapter(mAdapter);
                gvFilmDetailRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AssetItem item = mAdapter.getItem(position);
                        // Ad rows carry their ad object in ad_extends.ad_obj and pass the click to
                        // the ad SDK; every other row, including a null item, goes to
                        // mListener.onRelated.
                        if (item != null && item.ad_extends != null && item.ad_extends.ad_obj != null) {
                            ((IMvNativeAd) item.ad_extends.ad_obj).onAdClicked();
                        } else {
                            mListener.onRelated(item);
                        }
                    }
                });
            }
        }
	}
	
	
	@Override
	public void onClick(View view) {

		// Tab 1 jumps to page 0 and tab 3 to the last page, which is the related page whatever the
		// page count.
		switch (view.getId()) {
		case R.id.detail_filter1:
			detailVP.setCurrentItem(0);
			break;
			
		case R.id.detail_filter3:
			detailVP.setCurrentItem(mViewList.size() - 1);
			break;
			
		default:
			break;
		}
	}
	
	private void getRelatedDataList(String url) {
		RequestParams params = new RequestParams();
		// The request is sent with empty params; results arrive asynchronously in
		// homeDataResponseHandler.
		HttpDataClient.get(url, params, homeDataResponseHandler);
	}

	AsyncHttpResponseHandler homeDataResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray responseBody) {
            // Only a non-empty JSON array is parsed; a null or empty body goes to onRetry, whose
            // override here is empty, so the previous list and grid stay as they were.
            if (responseBody != null && responseBody.length() > 0) {
    			try {
					// mRelatedList is replaced by a fresh list, and entries that are not JSON
					// objects are skipped, so nextRelated sees only parsed items.
					mRelatedList = new ArrayList<AssetItem>();
    				JSONObject obj = null;
    				for (int i = 0; i < responseBody.length(); i++) {
    					obj = responseBody.optJSONObject(i);
    					if (obj != null) {
                            mRelatedList.add(new AssetItem(obj));
    					}
    				}
    				// The grid is rebuilt only while the fragment is attached; a detached fragment
    				// still keeps the new list for nextRelated.
    				if (getActivity() != null) {				
                        mAdapter = new RelatedAdapter(getActivity(), mRelatedList);
                        gvFilmDetailRelated.setAdapter(mAdapter);
                        gvFilmDetailRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // 广告条目交给广告SDK处理点击，其余进入相关影片
                                if (mAdapter.getItem(position) != null
                                        && mAdapter.getItem(position).ad_extends != null
                                        && mAdapter.getItem(position).ad_extends.ad_obj != null) {
                                    ((IMvNativeAd) mAdapter.getItem(position).ad_extends.ad_obj).onAdClicked();
                                } else {
                                    // Unlike the argument path, this handler also stores the
                                    // tapped item in mAssetData before notifying the listener.
                                    AssetItem item = mAdapter.getItem(position);
                                    mAssetData = item;
                                    mListener.onRelated(mAssetData);
                                }
                            }
                        });
					}
    			} catch (JsonSyntaxException jex) {
    				jex.printStackTrace();
    			} 
		    } else {
		        onRetry();
		    }
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

		@Override
		public void onRetry() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

		@Override
		public void onFinish() {
		}

	};
	
	
    /**
     * The first loader splices its first non-null ad in at index 2, and only when the grid holds
     * at least two items; with exactly two items the ad is appended at the end.
     */
    IMvNativeAdListener mvNativeAdListener1 = new IMvNativeAdListener() {

        @Override
        public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> mvNativeAds) {
            if (mvNativeAds == null || mvNativeAds == null) {
                return;
            }
            
            IMvNativeAd nativeAd = null;
            for (IMvNativeAd mvNativeAd : mvNativeAds) {
                if (mvNativeAd != null) {
                    nativeAd = mvNativeAd;
                    break;
                }
            }
            
            if(nativeAd != null){
        	AssetItem rObj = AssertUtils.getAssetItem(nativeAd, nativeAd.getContent());
                
                if (mAdapter != null && mAdapter.getCount() > 1) {
                    mAdapter.insert(rObj, 2);
                }
            }
            
        }

        @Override
        public void onNativeAdLoadFailed() {
        }

        
    };
    
    
    /**
     * The second loader targets index 8 and needs at least eight items, so with exactly eight the
     * ad is appended at the end. An ad the first loader inserted earlier counts toward that total.
     */
    IMvNativeAdListener mvNativeAdListener2 = new IMvNativeAdListener() {

        @Override
        public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> mvNativeAds) {
            if (mvNativeAds == null) {
                return;
            }
            IMvNativeAd nativeAd = null;
            for (IMvNativeAd mvNativeAd : mvNativeAds) {
                if (mvNativeAd != null) {

                    nativeAd = mvNativeAd;
                    break;
                }
            }
            if(nativeAd != null){
            	AssetItem rObj = AssertUtils.getAssetItem(nativeAd, nativeAd.getContent());
                if (mAdapter != null && mAdapter.getCount() > 7) {
                    mAdapter.insert(rObj, 8);
                }
            }
        }
        
        @Override
        public void onNativeAdLoadFailed() {
        }

    };
    
    /**
     * Set when the related page is first shown, so within one fragment instance the ads load at
     * most once.
     */
    private boolean isLoadAd;
    
    
    private void loadAds(){
        // Ads load unless the category is charged (isCharge 1) and Tools.isVip() returns true; a
        // null category always loads them.
        if (mCategoryType == null || 1 != mCategoryType.isCharge || !Tools.isVip()) {
            String adSpaceid = "AD_SPACE_ID_1"; 

            // Both loaders need a live activity. Each request reports to its own listener, and
            // that listener picks the insert position.
            if (getActivity() != null) {
                IMvNativeAdLoader nativeLoader1 = Mvad.initNativeAdLoader(getActivity(), adSpaceid, mvNativeAdListener1, false);
                nativeLoader1.loadAds();
                adSpaceid = "AD_SPACE_ID_2";
                IMvNativeAdLoader nativeLoader2 = Mvad.initNativeAdLoader(getActivity(), adSpaceid, mvNativeAdListener2, false);
                nativeLoader2.loadAds();
            }
        }
    }
	
}
