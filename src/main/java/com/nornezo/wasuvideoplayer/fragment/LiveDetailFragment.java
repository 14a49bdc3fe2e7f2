/*
 * Shows a live channel's schedule: one button per day in detailFilter and a list of the selected
 * day's programmes. The data comes from the "DATA" argument. Only when that is absent and a
 * non-empty VID is given is it requested over HTTP; the first object of the JSON array and the
 * response's Date header then build a LiveDetailDO. Both paths end in the private
 * setData(LiveDetailDO), which builds the buttons and the adapter. Button clicks then switch the
 * shared mAdapter to another day.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.LiveDetailAdapter;
import com.nornezo.wasuvideoplayer.model.LiveDetailDO;
import com.nornezo.wasuvideoplayer.model.LiveForeshowDO;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.TimeTools;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class LiveDetailFragment extends BaseFragment implements View.OnClickListener{

	private  static  final String TAG =  "LiveDetailFragment";
	
	private ListView			live_detail_listview	=	null;
	private LiveDetailAdapter	mAdapter				=	null;
	
	private LinearLayout  detailFilter = null;
	
	LiveDetailDO			mDetailData;
	int mType;
	
	String	mVId;
	
	 /**处理回调数据
     * 
     */
	AsyncHttpResponseHandler liveDataResponseHandler = new JsonHttpResponseHandler() {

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
			
			if (response != null && response.length() > 0) {
				
				LiveDetailDO	liveDetail = null;
				
				String datatime = null;
				// The server's Date header is passed along with the JSON; the name match is
				// case-sensitive, and datatime stays null if the header is absent.
				for(Header h : headers){
					if("Date".equals(h.getName())){
						datatime = h.getValue();
						break;
					}
				}
				
				try {
					// A parse failure leaves liveDetail null, and setData then returns without
					// changes.
					liveDetail = new LiveDetailDO(response.getJSONObject(0),datatime);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setData(liveDetail);
				
			}
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		};

		@Override
		public void onFinish() {
		}
	};
	
	/**
	 * Both values are stored even when null.
	 */
	public static LiveDetailFragment  newInstance(String vId,LiveDetailDO data) {
		LiveDetailFragment newFragment = new LiveDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("VID", vId);
		bundle.putSerializable("DATA",  data);

		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_detail, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments()!=null) {
			if (getArguments().containsKey("VID")) {
				mVId = getArguments().getString("VID");
			}
			if (getArguments().containsKey("DATA")) {
				mDetailData = (LiveDetailDO) getArguments().getSerializable("DATA");
			}
		}
		
		// Views must exist before initDatas, because setData adds buttons to detailFilter and sets
		// the list adapter.
		initViews();
		initDatas();
		initEvents();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
		super.onDestroy();
	}

	/**
	 * initialize controller
	 */
	protected void initViews() {
		super.initViews();
		live_detail_listview = (ListView)getView().findViewById(R.id.live_detail_listview);
		detailFilter = (LinearLayout)getView().findViewById(R.id.detail_filter);
		LinearLayout empty_view = (LinearLayout)getView().findViewById(R.id.all_none);
		live_detail_listview.setEmptyView(empty_view);
		
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
	}

	/**
	 * load data initialize 
	 */
	protected void initDatas() {
		super.initDatas();
		
		mCategoryType = Constants.getCategory("\u76f4\u64ad", null, null);
		
		// Argument data takes priority. The request runs only when no data was passed and the id
		// is non-empty, and the banner key is the data's id or the vId.
		if(mDetailData!=null){
			setData(mDetailData);
			initWasuBannerAds(mDetailData.id);
		}
		
		if(mDetailData==null && !TextUtils.isEmpty(mVId)){
			getLiveDataList("http://clientapi.example/Phone/liveinfo/id/"+mVId);
			initWasuBannerAds(mVId);
		}
		
	}
	
	/**
	 * initialize events
	 */
	protected void initEvents() {
		super.initEvents();
	}
	
	@Override
	public void onClick(View view) {
	}
	
    /**
     * 数据请求
     */
    private void getLiveDataList(String url){
		RequestParams params = new RequestParams();
		HttpDataClient.get(url, params, liveDataResponseHandler);
	}
    
    /**
	 * 按日期生成切换按钮，并显示当天的节目单
	 */
	private   void  setData(LiveDetailDO  data){

		if(getActivity()==null || data ==  null )
			return;

			// Each inner list holds one day's programmes; index i matches button i and its tag.
			List<List<LiveForeshowDO>>	list = data.list;
			
			if(list!=null && list.size()>0 ){
				
				int leng  = list.size();
				
			
				// TimeTools must return at least leng labels, or strs.get(i) throws.
				List<String> strs = TimeTools.getTimeList(leng);
				// All buttons share one LayoutParams: 80dp wide and the full height of the strip.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Tools.dip2px(MyApplication.context, 80), LinearLayout.LayoutParams.MATCH_PARENT);
				for(int i = 0 ; i < leng ; i++){
					Button bt=new Button(getActivity());
					bt.setText(strs.get(i));
					// The first day starts selected, which matches the adapter being set to
					// list.get(0) below.
					if(i==0){
						bt.setBackgroundResource(R.drawable.detail_select_bg);
					}else{
						bt.setBackgroundResource(R.drawable.detail_no_select_bg);
					}
					bt.setTextColor(getResources().getColor(R.color.text_series));
					bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					bt.setLayoutParams(param);
					// The day index is stored as the tag and read back in the click handler to
					// pick list.get(tag).
					bt.setTag(i);
					bt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Button b = (Button)v;
							// Every child of the parent is reset to unselected, so all children of
							// detailFilter must be Buttons; then the captured bt, which is v, is
							// marked selected.
							LinearLayout ll = (LinearLayout)b.getParent();
							int len = ll.getChildCount();
							for(int i = 0 ; i < len ; i++){
								((Button)ll.getChildAt(i)).setBackgroundResource(R.drawable.detail_no_select_bg);
							}
							bt.setBackgroundResource(R.drawable.detail_select_bg);
							int tag = (Integer)v.getTag();
							
							if(mAdapter!=null){
								mAdapter.setId(tag);
								mAdapter.setData(list.get(tag));
								mAdapter.notifyDataSetChanged();
							}
							// Day 0 scrolls to the adapter's play position and any other day
							// scrolls to the top.
							if(tag==0){
								live_detail_listview.setSelection(mAdapter.getPlayPosition());
							}else{
								live_detail_listview.setSelection(0);
							}
						}
					});
					detailFilter.addView(bt);
				}
				if(getActivity()!=null) {
					// The adapter is created once, with day 0 and the current time. Later calls
					// reuse it and reset it to day 0, matching the selected button.
					if(mAdapter == null)
						mAdapter = new LiveDetailAdapter(getActivity(),list.get(0),TimeTools.getTimeStr(System.currentTimeMillis()));
					else {
						mAdapter.setId(0);
						mAdapter.setData(list.get(0));
					}
					live_detail_listview.setAdapter(mAdapter);
					// After every build, the list jumps to the entry the adapter reports as
					// playing.
					live_detail_listview.setSelection(mAdapter.getPlayPosition());
				}
			}
	}
	
}
