/*
 * Builds a detail screen for a multi-episode title: a three-page ViewPager holding a description
 * page, a paged episode grid and a related-items grid, switched by three filter buttons that
 * mirror the current page. Data comes in through newInstance arguments, which onActivityCreated
 * unpacks before running initViews, initEvents and initDatas in that order, or later through
 * setData, which repeats the same drawing steps. Episodes are shown twenty per range tab, and
 * choosing one, or asking nextRelated for the following one, reports the episode id through
 * mListener.onEpisode. The related list is fetched from the URL in mDetailData.related, and two
 * native ads are slotted into it the first time the related page is shown.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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
import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.DetailViewPagerAdapter;
import com.nornezo.wasuvideoplayer.adapter.EpisodeAdapter;
import com.nornezo.wasuvideoplayer.adapter.RelatedAdapter;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TvDetailFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "TvDetailFragment";
	/**
	 * Compared with "86" in showDetail and "11" in the episode click handler; no code here assigns
	 * it, so both checks see null unless it is set elsewhere.
	 */
	String cid;
	LinearLayout detailFilter = null;

	ViewPager detailVP = null;
	Button detail_filter1 = null;
	Button detail_filter2 = null;
	Button detail_filter3 = null;
	LayoutInflater mInflater;

	TextView tvFilmName;
	TextView tvFilmDirector;
	TextView tvFilmActor;
	TextView tvFilmArea;
	TextView tvFilmHits;
	TextView tvFilmDesc;
	/**
	 * Pages for the ViewPager in fixed order: 0 description, 1 episodes, 2 related; onClick and
	 * onPageSelected rely on these positions.
	 */
	List<View> mViewList = null;
	private EpisodeAdapter episodeAdapter = null;
	/**
	 * Number of twenty-episode range tabs, ceil(episodes / 20), set by drawEpisodes and read by
	 * getTxtNum together with episodes.
	 */
	private int count = 0;
	private int episodes = 0;
	private int selectedPos = 0;


	private LinearLayout layoutDetailSeries;
	private HorizontalScrollView scroll_view;
	List<AssetDramaItem> mDramadata;

	private RelatedAdapter mAdapter;
	private GridView gvDetailSeries;
	private GridView gvDetailRelated = null;
	
	/**
	 * Set once the related page has been selected, so the two native ads are requested at most
	 * once per fragment instance.
	 */
	private boolean isLoadAd = false;

	TextView tv_empty_title;
	TextView tv_empty_msg;

	/**
	 * Only non-null detail data and a non-empty sid are stored, so onActivityCreated's containsKey
	 * checks leave the matching fields untouched when they were not supplied.
	 */
	public static TvDetailFragment newInstance(CategoryDO c, AssetItem detailData, RDJJDO obj,String sid) {
		TvDetailFragment newFragment = new TvDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("DATA", c);
		if(detailData != null){
			bundle.putSerializable("ITEM", detailData);
		}
		if(obj != null){
			bundle.putSerializable("DETAIL", obj);
		}
		if(!StringUtils.isEmpty(sid)){
			bundle.putString("SID", sid);
		}
		newFragment.setArguments(bundle);
		return newFragment;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is kept because initViews inflates the three page layouts with it later,
		// after the fragment view exists.
		View view = inflater.inflate(R.layout.fragment_film_detail, null);
		mInflater = inflater;
		LogUtil.e("TvDetail fragment onCreateView banner");
	    return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getArguments() != null)
		{
			if(getArguments().containsKey("DATA"))
			{
				mCategoryType = (CategoryDO) getArguments().getSerializable("DATA");
			}
			if(getArguments().containsKey("ITEM"))
			{
				mAssetData = (AssetItem) getArguments().getSerializable("ITEM");
			}
			if(getArguments().containsKey("DETAIL"))
			{
				mDetailData = (RDJJDO) getArguments().getSerializable("DETAIL");
			}
			if(getArguments().containsKey("SID"))
			{
				mSelectId = getArguments().getString("SID");
			}
		}
		
		// Order matters: initEvents attaches listeners to views found in initViews, and initDatas
		// fills the ViewPager from mViewList built there.
		initViews();
		initEvents();
		initDatas();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("TvDetailFragment");
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TvDetailFragment");
	}


	 @Override  
	 public void onDestroy() {
		LogUtil.e("TvDetail fragment onDestroy banner");
	    super.onDestroy();
	 }


	@Override
	protected void initViews() {
		super.initViews();
		detail_filter1 = (Button) getView().findViewById(R.id.detail_filter1);
		detail_filter2 = (Button) getView().findViewById(R.id.detail_filter2);
		detail_filter3 = (Button) getView().findViewById(R.id.detail_filter3);
		detailFilter = (LinearLayout) getView().findViewById(R.id.detail_filter);
		detailVP = (ViewPager) getView().findViewById(R.id.detail_vp);
		// Page views are inflated without a parent because DetailViewPagerAdapter adds them to the
		// ViewPager itself.
		View descView = mInflater.inflate(R.layout.series_detail_desc, null);
		tvFilmName = (TextView) descView.findViewById(R.id.series_detail_filmname);
		tvFilmDirector = (TextView) descView.findViewById(R.id.series_detail_filmdirector);
		tvFilmActor = (TextView) descView.findViewById(R.id.series_detail_filmactor);
		tvFilmArea = (TextView) descView.findViewById(R.id.series_detail_filmarea);
		tvFilmHits = (TextView) descView.findViewById(R.id.series_detail_filmhits);
		tvFilmDesc = (TextView) descView.findViewById(R.id.series_detail_filmdesc);
		View relatedView = mInflater.inflate(R.layout.series_detail_related, null);
		View episodeView = mInflater.inflate(R.layout.series_detail_episodes, null);
		gvDetailSeries = (GridView) episodeView.findViewById(R.id.series_detail_episode_gridview);
		scroll_view = (HorizontalScrollView) episodeView.findViewById(R.id.scroll_view);
		layoutDetailSeries = (LinearLayout) episodeView.findViewById(R.id.series_detail_episode_range);
		gvDetailRelated = (GridView) relatedView.findViewById(R.id.series_detail_related_gridview);
		LinearLayout empty_view = (LinearLayout) relatedView.findViewById(R.id.empty_view);
		tv_empty_title = (TextView) relatedView.findViewById(R.id.tv_empty_title);
		tv_empty_msg = (TextView) relatedView.findViewById(R.id.tv_empty_msg);
		// When the related adapter is missing or empty, the grid shows this layout, whose texts
		// showDetail fills in.
		gvDetailRelated.setEmptyView(empty_view);
		mViewList = new ArrayList<View>();

		mViewList.add(descView);
		mViewList.add(episodeView);
		mViewList.add(relatedView);
	}


	@Override
	protected void initActionBar() {
		super.initActionBar();
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		detailVP.setAdapter(new DetailViewPagerAdapter(mViewList));
		// Opens on the episodes page; onPageSelected handles the button highlighting for later
		// page changes.
		detailVP.setCurrentItem(1);
		// Episodes from mAssetData are drawn first, but showDetail redraws them from
		// mDetailData.dramadatas when that list exists, so the detail list wins.
		if(mAssetData != null){
			if(mAssetData.dramadata != null){
				mDramadata = mAssetData.dramadata;
				drawEpisodes();
			}
		}
		showDetail();
		
		if(mDetailData != null && !TextUtils.isEmpty(mDetailData.related)){
			getRelatedDataList(mDetailData.related);
		}
		
		initAds();
	}


	@Override
	protected void initEvents() {
		super.initEvents();
		detail_filter1.setOnClickListener(this);
		detail_filter2.setOnClickListener(this);
		detail_filter3.setOnClickListener(this);

		detailVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The selected button gets the tab_text_off colour and detail_select_bg, and the
				// other two get the unselected look, for whichever of the three positions is
				// shown.
				if(position == 0){
					detail_filter1.setTextColor(getResources().getColor(R.color.tab_text_off));
					detail_filter2.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter3.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter1.setBackgroundResource(R.drawable.detail_select_bg);
					detail_filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				}
				else if(position == 1){
					detail_filter1.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter2.setTextColor(getResources().getColor(R.color.tab_text_off));
					detail_filter3.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter2.setBackgroundResource(R.drawable.detail_select_bg);
					detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				}
				else if(position == 2){
					detail_filter1.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter2.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter3.setTextColor(getResources().getColor(R.color.tab_text_off));
					detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter3.setBackgroundResource(R.drawable.detail_select_bg);

					//加载广告
					if (!isLoadAd) {
						loadAds();
						isLoadAd = true;
					}
				}
			}
		});
	}

	@Override
	public void setSelectId(String selectId)
	{
		super.setSelectId(selectId);
		// Relies on episodeAdapter having been created by drawEpisodes; before any episodes are
		// drawn it is still null.
		episodeAdapter.setSelected(mSelectId);
		episodeAdapter.notifyDataSetChanged();
		
		// 加载广告
		initAds();
	}
	
	private void initAds()
	{
		// Stays null when there is no detail data or no related URL, and that null is what is
		// passed on to the banner loader.
		String url = null;
		if(mDetailData != null){
			if(!TextUtils.isEmpty(mDetailData.related))
			{
				url = mDetailData.related;
			}
		}

		super.initWasuBannerAds(url);
	}

	private void showDetail(){
		// tv_empty_title is only set by initViews, so this check skips the update when setData
		// arrives before the views exist or after the activity is gone.
		if(getActivity() != null && tv_empty_title != null)
		{
			tv_empty_title.setText(R.string.empty_title);
			tv_empty_msg.setText(R.string.empty_message);
			if(mDetailData != null)
			{
				// Category "86" hides name, director and actor and shows only type, hits and
				// description.
				if(cid != null && cid.equals("86")){
					tvFilmName.setVisibility(View.GONE);
					tvFilmDirector.setVisibility(View.GONE);
					tvFilmActor.setVisibility(View.GONE);
					tvFilmArea.setText("类型 : "+mDetailData.type);
					tvFilmHits.setText("播放量 : "+mDetailData.hits);
					// The description text is only replaced when non-empty, so an empty desc keeps
					// whatever text was there before.
					if(!TextUtils.isEmpty(mDetailData.desc)){
						tvFilmDesc.setText("简介\n"+mDetailData.desc);
					}
				}else{
					tvFilmName.setText(mDetailData.name);
					tvFilmDirector.setText("导演 : "+mDetailData.director);
					tvFilmActor.setText("主演 : "+mDetailData.actor);
					tvFilmArea.setText("地区 : "+mDetailData.area+"    类型 : "+mDetailData.type);
					tvFilmHits.setText("播放量 : "+mDetailData.hits);
					if(!TextUtils.isEmpty(mDetailData.desc)){
						tvFilmDesc.setText("简介\n"+mDetailData.desc);
					}
				}

				// Setting mDramadata here and redrawing replaces any range tabs and grid built
				// from mAssetData.
				if(mDetailData.dramadatas != null){
					mDramadata = mDetailData.dramadatas;
					drawEpisodes();
				}
			}
		}
	}
	@Override
	public void setData(CategoryDO c, AssetItem detailData,RDJJDO obj,String selectId,boolean isRefleshRelated)
	{
		// The base class stores the arguments into the shared fields; the steps below then mirror
		// initDatas, but the related list is reloaded only when isRefleshRelated is true.
		super.setData(c, detailData,obj,selectId,isRefleshRelated);
		if(mAssetData != null){
			if(mAssetData.dramadata != null){
				mDramadata = mAssetData.dramadata;
				drawEpisodes();
			}
		}
		showDetail();
		if(isRefleshRelated && mDetailData != null && !TextUtils.isEmpty(mDetailData.related)){
			getRelatedDataList(mDetailData.related);
		}
		
		initAds();
	}
	
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.detail_filter1:
			detailVP.setCurrentItem(0);
			break;
		case R.id.detail_filter2:
			detailVP.setCurrentItem(1);
			break;
		case R.id.detail_filter3:
			detailVP.setCurrentItem(2);
			break;
		default:
		}
	}


	/**
	 * Finds the episode after videoId in the order produced by Tools.sortDramadatas and asks the
	 * listener to play it. Returns false, without calling the listener, when videoId is not found
	 * or is the last entry, e.g. id of the 12th of 12 episodes.
	 */
	@Override
	public boolean nextRelated(String videoId){
		boolean hasNext = false;
		AssetDramaItem nextItem = null;
		// Sorting a copy keeps mDramadata, which drawEpisodes pages by index, in its existing
		// order even if the sort works in place.
		List<AssetDramaItem> dramas = new ArrayList<AssetDramaItem>();
		for(int i=0;i<mDramadata.size();i++){
			dramas.add(mDramadata.get(i));
		}
		dramas = Tools.sortDramadatas(dramas, true);
		for(int i=0;i<dramas.size();i++){
			if(videoId.equals(dramas.get(i).episodeid) ){
				if(i + 1 < dramas.size()){
					nextItem = dramas.get(i + 1);
					hasNext = true;
				}
				break;
			}
		}
		
		if(hasNext)
		{
			mListener.onEpisode(nextItem.episodeid);
		}
		return hasNext;
	}


	//	Episode buttons

	private void drawEpisodes(){
		// Clearing first keeps repeated calls from showDetail, setData and initDatas from stacking
		// duplicate range tabs.
		layoutDetailSeries.removeAllViews();

		if(mDramadata == null || mDramadata.size() <= 0)
		{
			return;
		}
		
		List<AssetDramaItem> datalist;
		
		int selectIndex = 0;
		// With a detail object and a chosen id the matching index is used; if no episode matches,
		// selectIndex stays 0 and the first range is shown while mSelectId keeps its value.
		if(mDetailData != null && !TextUtils.isEmpty(mSelectId))
		{
			for (int i = 0; i < mDramadata.size(); i++)
			{
				if (StringUtils.isEquals(mDramadata.get(i).episodeid, mSelectId))
				{
					selectIndex = i;
					break;
				}
			}
		}
		else
		{
			// Without a usable selection the first episode becomes the selected one, so the
			// adapter below has an id to highlight.
			mSelectId = mDramadata.get(selectIndex).episodeid;
		}
		
		episodes = mDramadata.size();
		// Rounds up to whole ranges: 45 episodes give 45 / 20 = 2 with remainder 5, so count
		// becomes 3, covering 0-19, 20-39 and 40-44.
		count = episodes/20;
		if(episodes%20>0){
			count ++;
		}

		if(getActivity() != null)
		{
			for(int i=0;i<count;i++){
				TextView txt = new TextView(getActivity());
				// Highlights the tab containing the selected episode; selectIndex 25 falls in tab
				// 25 / 20 = 1.
				if(i == selectIndex / 20){
					txt.setTextColor(getResources().getColor(R.color.tab_text_off));
				}else{
					txt.setTextColor(getResources().getColor(R.color.text_series));
				}
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				int startIndex = i * 20;
				// The last tab is clamped to the list end; for 45 episodes tab 2 gets endIndex 59,
				// cut to 44.
				int endIndex = (i + 1) * 20 - 1;
				if (endIndex >= mDramadata.size())
				{
					endIndex = mDramadata.size() - 1;
				}
				String startStr = mDramadata.get(startIndex).episode_no;
				// Single-character episode numbers are padded so labels read like "01-20" rather
				// than "1-20".
				if (!StringUtils.isEmpty(startStr) && startStr.length() == 1)
				{
					startStr = "0" + startStr;
				}
				String endStr = mDramadata.get(endIndex).episode_no;
				if (!StringUtils.isEmpty(endStr) && endStr.length() == 1)
				{
					endStr = "0" + endStr;
				}
				txt.setText(startStr+"-"+endStr);
				// The tab index in the tag lets the click handler compute which slice of
				// mDramadata to show.
				txt.setTag(Integer.valueOf(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				if (i == 0){
					params.leftMargin = Tools.dip2px(getActivity(), 10);
				}else{
					params.leftMargin = Tools.dip2px(getActivity(), 30);
				}
				txt.setGravity(Gravity.CENTER);
				txt.setLayoutParams(params);
				txt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// All tabs are reset before the clicked one is highlighted, so only one
						// range appears selected.
						int len = layoutDetailSeries.getChildCount();
						for(int i=0;i<len;i++){
							TextView t = (TextView) layoutDetailSeries.getChildAt(i);
							t.setTextColor(getResources().getColor(R.color.text_series));
						}

						TextView tv = (TextView) v;
						tv.setTextColor(getResources().getColor(R.color.tab_text_off));
						
						// Tag 2 with 45 episodes gives start 40 and end 60, clamped to 45, i.e.
						// episodes 41 to 45.
						int start = (((Integer)v.getTag()).intValue()) * 20;
						int end = start + 20;
						if(end > mDramadata.size())
						{
							end = mDramadata.size();
						}
						// subList is a view backed by mDramadata, so the adapter shows the live
						// slice rather than a copy.
						List<AssetDramaItem> datalist =  mDramadata.subList(start, end);
						episodeAdapter = new EpisodeAdapter(mInflater,mSelectId, datalist);
						gvDetailSeries.setAdapter(episodeAdapter);
					}
				});
				layoutDetailSeries.addView(txt);

			}
		}
		
		// With twenty or fewer episodes there is only one range, so the tab strip is hidden.
		if(mDramadata.size() <= 20)
		{
			scroll_view.setVisibility(View.GONE);
		}
		else
		{
			scroll_view.setVisibility(View.VISIBLE);
		}
		
		// Shows the range holding the selected episode, e.g. selectIndex 25 gives the slice 20 to
		// 39.
		int start = (selectIndex / 20) * 20;
		int end = start + 20;
		if(end > mDramadata.size())
		{
			end = mDramadata.size();
		}
		datalist =  mDramadata.subList(start, end);
		
		episodeAdapter = new EpisodeAdapter(mInflater,mSelectId, datalist);
		gvDetailSeries.setAdapter(episodeAdapter);

		gvDetailSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Category "11" logs a different statistics event from all other categories.
				if(cid != null && cid.equals("11")){
					StatisticsTools.onEvent(MyApplication.context,"VV-fenlei-column_icon_tv");
				}else{
					StatisticsTools.onEvent(MyApplication.context,"VV-fenlei-jilupian");
				}
				
				// The item is taken from episodeAdapter, which range-tab clicks replace, so
				// positions always refer to the slice currently shown.
				AssetDramaItem item = (AssetDramaItem) episodeAdapter.getItem(position);
				episodeAdapter.setSelected(item.episodeid);
				episodeAdapter.notifyDataSetChanged();
				mSelectId = item.episodeid;
				mListener.onEpisode(item.episodeid);
			}
		});
	}

	/**
	 * Returns how many episodes the range tab tag holds: 20 for a full range, the remainder for
	 * the last one, e.g. 45 episodes, tag 2 gives 5.
	 */
	private int getTxtNum(int tag){
		int temp = 0;
		if(tag == (count -1)){
			if(episodes%20 == 0){
				temp = 20;
			}else{
				temp = episodes%20;
			}
		}else{
			if ( episodes > 20 ){
				temp = 20;
			}else{
				temp = episodes;
			}
		}

		int num = temp / 5;
		if(temp % 5 > 0){
			num ++;
		}
		return temp;
	}

	private void getRelatedDataList(String url)
	{
		RequestParams params = new RequestParams();
		
		// The response is handled by homeDataResponseHandler, which expects a JSON array of
		// related items.
		HttpDataClient.get(url, params,homeDataResponseHandler);
	}
	
	AsyncHttpResponseHandler homeDataResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  JSONArray responseBody) {
			// A null or empty array leaves any earlier related list in place.
			if(responseBody != null && responseBody.length() > 0){
				JSONObject obj;
				try {
					// Non-object entries are skipped, so the related list may be shorter than the
					// response array.
					mRelatedList = new ArrayList<AssetItem>();
					for(int i=0;i<responseBody.length();i++){
						obj = responseBody.optJSONObject(i);
						if(obj != null){
							mRelatedList.add(new AssetItem(obj));
						}
					}

					// Building the adapter needs a live activity; a response arriving after detach
					// keeps the parsed list but shows nothing.
					if(getActivity() != null)
					{
						mAdapter = new RelatedAdapter(getActivity(),
								mRelatedList);
						gvDetailRelated.setAdapter(mAdapter);
						gvDetailRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Entries carrying an ad object were inserted by the native ad
								// listeners; clicking them reports the ad click instead of opening
								// the item.
								if (mAdapter.getItem(position) != null
										&& ((AssetItem)mAdapter.getItem(position)).ad_extends != null
										&& ((AssetItem)mAdapter.getItem(position)).ad_extends.ad_obj != null)
								{
									((IMvNativeAd)((AssetItem)mAdapter.getItem(position)).ad_extends.ad_obj).onAdClicked();
								}
								else
								{
									AssetItem item = (AssetItem) mAdapter.getItem(position);
									// The chosen related item becomes the current asset before the
									// listener is told, so later code here sees it as mAssetData.
									mAssetData = item;
									mListener.onRelated(mAssetData);
								}
							}
						});
					}
				} catch (JsonSyntaxException jex) {
					jex.printStackTrace();
				}
			}else{
				onRetry();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
		}
	};
	
	IMvNativeAdListener mvNativeAdListener1 = new IMvNativeAdListener(){
		@Override
		public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeADs) {
			// Only the first non-null ad of the batch is used.
			IMvNativeAd nativeAd = null;
			if(nativeADs != null){
				if(nativeADs != null){
					for(IMvNativeAd tmp : nativeADs)
					{
						if(tmp != null)
						{
							nativeAd = tmp;
							break;
						}
					}
					
					if(nativeAd != null)
					{
						AssetItem rObj = AssertUtils.getAssetItem(nativeAd, nativeAd.getContent());


						// The ad goes in at index 2 only when the list has at least two entries;
						// with exactly two it is appended. If related items have not loaded yet,
						// mAdapter is null and the ad is dropped.
						if(mAdapter != null && mAdapter.getCount() > 1){
							mAdapter.insert(rObj, 2);
						}
					}
				}
			}
		}

		@Override
		public void onNativeAdLoadFailed() {
			
		}
	};

	IMvNativeAdListener mvNativeAdListener2 = new IMvNativeAdListener(){
		@Override
		public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeADs) {
			IMvNativeAd nativeAd = null;
			if(nativeADs != null){
				if(nativeADs != null){
					for(IMvNativeAd tmp : nativeADs)
					{
						if(tmp != null)
						{
							nativeAd = tmp;
							break;
						}
					}

					if(nativeAd != null)
					{
						AssetItem rObj = AssertUtils.getAssetItem(nativeAd, nativeAd.getContent());


						// Needs at least nine entries and inserts at index 9; if the first ad was
						// already added, the positions after index 2 have shifted by one.
						if(mAdapter != null && mAdapter.getCount() > 8){
							mAdapter.insert(rObj, 9);
						}
					}
				}
			}
		}

		@Override
		public void onNativeAdLoadFailed() {

		}
	};

	private void loadAds(){
		// Ads are skipped for a VIP user on a charged category (isCharge == 1), or when the
		// fragment has no activity to build loaders with.
		if((mCategoryType != null && 1 == mCategoryType.isCharge && Tools.isVip()) || getActivity() == null)
		{
			return;
		}

		String adSpaceid = "AD_SPACE_ID_1";
		// Each ad space has its own loader and listener, so the two results arrive separately and
		// fill different positions in the related grid.
		IMvNativeAdLoader nativeLoader1 = Mvad.initNativeAdLoader(getActivity(),adSpaceid, mvNativeAdListener1, false);
		nativeLoader1.loadAds();
		adSpaceid = "AD_SPACE_ID_2";
		IMvNativeAdLoader nativeLoader2 = Mvad.initNativeAdLoader(getActivity(),adSpaceid, mvNativeAdListener2, false);
		nativeLoader2.loadAds();
	}
}
