/*
 * Builds the home recommendation screen: a pull-to-refresh list whose rows, banner header, live
 * header and footer are rebuilt from a column list fetched over HTTP. When the request fails, the
 * last good response, kept in the disk cache, is used instead. getHomeDataList feeds
 * homeDataResponseHandler, which fills mDatas and calls drawView; drawView then calls loadAdData,
 * which inserts one native ad row into the adapter. Taps from the adapter and banner come back
 * through onClick and onMore and are routed to panel pushes or ad handling. A resume-play bar,
 * gated by the shared ViewConfig.isShowHomeHistory flag, reopens the newest play record, and the
 * banner's handler follows lifecycle and tab changes.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.devices.DeviceInfoHelper;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.AdExtendsItem;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.ColumnDataItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.RecommendAdapter;
import com.nornezo.wasuvideoplayer.components.BannerView;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.components.OnAssertItemClickListener;
import com.nornezo.wasuvideoplayer.components.RecommendLiveView;
import com.nornezo.wasuvideoplayer.config.ViewConfig;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.services.DownloadAppService;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.DiskCacheHelper;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StringUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnAssertItemClickListener, so the adapter and banner report taps back to onClick
 * and onMore here.
 */
@TargetApi(11)
public class RecommnendFragment extends Fragment implements OnAssertItemClickListener {

	static final String TAG = "RecommnendFragment";
	/**播放历史**/
	@ViewInject(R.id.rl_history)
	RelativeLayout rl_history;
	@ViewInject(R.id.txt_history_name)
	TextView txt_history_name;
	@ViewInject(R.id.btn_history_close)
	Button btn_history_close;

	@ViewInject(R.id.listview_recomm)
	ListView listView = null;

	@ViewInject(R.id.top_history)
	ImageView topHistory = null;
	@ViewInject(R.id.top_search)
	ImageView topSearch = null;
	@ViewInject(R.id.rotate_header_grid_view_frame)
	PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.empty_view)
	LinearLayout empty_view = null;
	@ViewInject(R.id.tv_empty_title)
	TextView tv_empty_title;
	@ViewInject(R.id.tv_empty_msg)
	TextView tv_empty_msg;

	/**
	 * Kept from onCreateView because drawView inflates the footer later, after an asynchronous
	 * response arrives.
	 */
	LayoutInflater mInflater = null;
	RecommendAdapter adapter = null;
	/**
	 * Null until a network or cached response has been parsed; the empty view, onResume and the
	 * progress dialog all treat null as nothing shown yet.
	 */
	List<ColumnDataItem> mDatas;
	BannerView mBannerView = null;

	View liveView = null;
	View mFootView = null;

	/**
	 * Newest play record loaded by initHistoryLine and read when the history bar is tapped.
	 */
	PlayHistoryDO mPlayHistoryObj = null;
	IMvNativeAdLoader mNativeLoader4;
	/**
	 * Collects every ad the loader returns across redraws, although only the first non-null ad of
	 * each batch is shown.
	 */
	ArrayList<IMvNativeAd> mvNativeAds4 = new ArrayList<IMvNativeAd>();

	/**
	 * Tab index last passed to setCurrentTabIndex; 0 is the only value that lets the banner
	 * handler run.
	 */
	private int mCurrentIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend, null);
		// Binds the @ViewInject fields to this layout's views, so it must run before any listener
		// below touches them.
		ViewUtils.inject(this, view);
		mInflater = inflater;

		empty_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Retries the fetch only while nothing has loaded; once data exists, drawView
				// hides this view anyway.
				if (mDatas == null) {
					getHomeDataList();
				}
			}
		});
		topSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsTools.onEvent(MyApplication.context,"Shouye-sousuo");
				PanelManage.getInstance().PushView(16,
						null);
			}
		});

		topHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsTools.onEvent(MyApplication.context,"Bofanglishi");
				PanelManage.getInstance().PushView(23, null);
			}
		});
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initHistoryLine();
	}


	@Override
	public void onResume() {
		// Same rule as setCurrentTabIndex: the banner resumes only when tab 0 is current.
		if (mBannerView != null && mCurrentIndex == 0) {
			mBannerView.resumeHandler();
		}
		super.onResume();
		MobclickAgent.onPageStart("RecommnendFragment");
		// Fetches on the first resume, and again on later resumes if every earlier load failed
		// without a cache.
		if(mDatas==null) {
			getHomeDataList();
		}
		// initHistoryLine runs before the first resume, so the bar it showed survives that resume
		// only; clearing the flag here makes every later resume hide it.
		if(ViewConfig.isShowHomeHistory){
			ViewConfig.isShowHomeHistory=false;
		}else{
			rl_history.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置界面
	 *
	 * @param view
	 */
	private void initView(View view) {
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_grid_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);

		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The handler ends the refresh animation through refreshComplete, either in
				// drawView or in the failure and empty paths.
				getHomeDataList();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		// Pull resistance 1.7, refresh fires once dragged to 1.2 header heights, and the release
		// happens without auto-refresh during pull; the header stays visible while loading.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.disableWhenHorizontalMove(true);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// Starts in the empty state; drawView swaps these visibilities once data is parsed.
		empty_view.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 初始化播放历史栏
	 */
	private void initHistoryLine(){
		// Queries the database only while the shared flag is set, ordering descending by date_time
		// so findFirst yields the newest record.
		if(ViewConfig.isShowHomeHistory) {
			DbUtils dbUtils = DataBaseHelper.getInstance(getActivity());
			try {
				mPlayHistoryObj = dbUtils.findFirst(Selector.from(PlayHistoryDO.class).orderBy("date_time", true));
				if(mPlayHistoryObj != null){
					rl_history.setVisibility(View.VISIBLE);
					txt_history_name.setText("继续观看:"+mPlayHistoryObj.name);
				}else{
					rl_history.setVisibility(View.GONE);
				}
			}catch (DbException e){
				// On a database error, the bar keeps whatever visibility it had.
				e.printStackTrace();
			}

		}

		/**
		 * ****点击关闭按钮监听****
		 */
		btn_history_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the shared flag also keeps onResume from showing the bar again.
				ViewConfig.isShowHomeHistory = false;
				rl_history.setVisibility(View.GONE);
			}
		});

		/**
		 * 点击播放历史
		 */
		rl_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewConfig.isShowHomeHistory = false;
				rl_history.setVisibility(View.GONE);
				if (mPlayHistoryObj != null) {
					Bundle bd = new Bundle();
					// Type "37" records open as a column: both info and column_url point to the
					// columninfo endpoint for pid, and the category is looked up by that fixed
					// name and id.
					if ("37".equals(mPlayHistoryObj.type)) {
						bd.putSerializable("DATA",
								Constants.getCategory("综艺",
										"37", null));
						AssetItem detailData = new AssetItem();
						detailData.info = "http://clientapi.videoportal.example/Phone/columninfo/id/"
								+ mPlayHistoryObj.pid;
						detailData.column_url = "http://clientapi.videoportal.example/Phone/columninfo/id/"
								+ mPlayHistoryObj.pid;
						if(!TextUtils.isEmpty(mPlayHistoryObj.pid)){
							bd.putString("pid", mPlayHistoryObj.pid);
						}
						if(!TextUtils.isEmpty(mPlayHistoryObj.episode)){
							bd.putString("sid", mPlayHistoryObj.episode);
						}
						bd.putSerializable("DETAIL", detailData);
					} else {
						// Other types use the vodinfo2 endpoint when charge is 1, else vodinfo,
						// keyed by pid when it is non-empty, otherwise by cid; for example, pid
						// empty, cid "88" and charge 0 give vodinfo with id 88.
						AssetItem detailData = new AssetItem();
						if (!TextUtils.isEmpty(mPlayHistoryObj.pid)) {
							bd.putString("pid", mPlayHistoryObj.pid);
							if(mPlayHistoryObj.charge==1) {
								detailData.info = "http://clientapi.videoportal.example/Phone/vodinfo2/id/" + mPlayHistoryObj.pid;
							}else{
								detailData.info = "http://clientapi.videoportal.example/Phone/vodinfo/id/" + mPlayHistoryObj.pid;
							}
						} else {
							if(mPlayHistoryObj.charge==1) {
								detailData.info = "http://clientapi.videoportal.example/Phone/vodinfo2/id/" + mPlayHistoryObj.cid;
							}else{
								detailData.info = "http://clientapi.videoportal.example/Phone/vodinfo/id/" + mPlayHistoryObj.cid;
							}
						}
						if (!TextUtils.isEmpty(mPlayHistoryObj.episode)) {
							bd.putString("sid", mPlayHistoryObj.episode);
						}
						// Category is chosen by record type, replaced by the paid category when
						// charge is 1, and falls back to a fixed named category when lookup
						// returns null.
						CategoryDO typeData = Constants.getCategory(null,mPlayHistoryObj.type,null);
						if(mPlayHistoryObj.charge==1) {
							typeData = Constants.getCategory("付费", null, null);
						}
						bd.putSerializable("DETAIL", detailData);
						if (typeData == null) {
							typeData = Constants.getCategory("资讯", null, null);
						}
						bd.putSerializable("DATA", typeData);
					}
					// Both branches push panel 25 with the same keys toDetailView uses, DATA and
					// DETAIL plus optional pid and sid.
					PanelManage.getInstance().PushView( 25 , bd);
				}
			}
		});

	}

	/**
	 * 绘制主界面
	 */
	private void drawView() {
		// Runs on every successful network or cache load, so the old headers and footer are
		// detached first; otherwise each refresh would stack another banner, live view and footer.
		empty_view.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
		if (mBannerView != null) {
			listView.removeHeaderView(mBannerView);
		}
		if (liveView != null) {
			listView.removeHeaderView(liveView);
		}
		if (mFootView != null) {
			listView.removeFooterView(mFootView);
		}

		// A fresh adapter is made on every draw so the previous load's rows are dropped; if the
		// fragment is detached, adapter stays null and no rows are added.
		if (adapter != null) {
			adapter = null;
		}
		if (adapter == null) {
			if(getActivity()!=null) {
				adapter = new RecommendAdapter(getActivity());
				adapter.setOnAssertItemClickListener(this);
			}
		}

		ColumnDataItem lbtItem = null;
		ColumnDataItem zbtjItem = null;

		// Columns of type "lbt" become the banner header and "zbtj" the live header; if several
		// share a type, the last one wins, and all other columns become adapter rows in response
		// order.
		for (ColumnDataItem item : mDatas) {
			if ("lbt".equals(item.column_type)) {
				lbtItem = item;
			} else if ("zbtj".equals(item.column_type)) {
				zbtjItem = item;
			} else {
				if (adapter != null) {
					adapter.add(item);
				}
			}
		}

		if (lbtItem != null&&getActivity()!=null) {
			mBannerView = new BannerView(getActivity(), lbtItem);
			mBannerView.setOnAssertItemClickListener(this);
			try {
				// Exceptions from adding the banner are swallowed, leaving the list without a
				// banner.
				listView.addHeaderView(mBannerView, null, true);
				listView.setHeaderDividersEnabled(false);
			} catch (IllegalStateException ex) {
			} catch (Exception e) {
			}
		}

		if (zbtjItem != null&&getActivity()!=null) {
			liveView = new RecommendLiveView(getActivity(), zbtjItem);
			listView.addHeaderView(liveView, null, true);
		}
		// The footer is inflated again on each draw; its image scrolls the list back to the top.
		mFootView = mInflater.inflate(R.layout.item_recommend_foot, null);

		ImageView imgvRecommendFoot = null;
		imgvRecommendFoot = (ImageView) mFootView.findViewById(R.id.imgvRecommendFoot);
		imgvRecommendFoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				listView.smoothScrollToPosition(0);
			}
		});
		listView.addFooterView(mFootView, null, true);
		listView.setFooterDividersEnabled(false);

		listView.setAdapter(adapter);
		// Ads load only after the adapter is set, because the ad callback inserts straight into
		// it.
		loadAdData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroy removes the banner handler, whereas onPause and tab changes only stop it.
		if (mBannerView != null) {
			mBannerView.removeHandler();
		}
	}

	@Override
	public void onPause() {
		if (mBannerView != null) {
			mBannerView.stopHandler();
		}
		super.onPause();
		MobclickAgent.onPageEnd("RecommnendFragment");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Lets the host pause banner auto-scrolling while another tab is showing and resume it on
	 * return to tab 0.
	 */
	public void setCurrentTabIndex(int index) {
		mCurrentIndex = index;
		if (mCurrentIndex != 0) {
			if (mBannerView != null) {
				mBannerView.stopHandler();
			}
		} else {
			if (mBannerView != null) {
				mBannerView.resumeHandler();
			}
		}
	}

	/**
	 * 获取首页数据列表
	 */
	private void getHomeDataList(){
		RequestParams params = new RequestParams();
		String url = "http://clientapi.videoportal.example/Phone/home2";
		// The request carries no parameters; the outcome arrives asynchronously in
		// homeDataResponseHandler.
		HttpDataClient.get(url, params, homeDataResponseHandler);
	}

	/**
	 * 首页数据请求监听
	 */
	AsyncHttpResponseHandler homeDataResponseHandler = new JsonHttpResponseHandler(){

		@Override
		public void onStart() {
			// The blocking dialog appears only for the first load; refreshes rely on the pull
			// header instead, and onFinish closes the dialog in either case.
			if(mDatas==null){
				MyProgressDialog.display(getActivity());
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  JSONArray responseBody) {
			// A null or empty array keeps the old mDatas, stops the refresh animation and shows an
			// error toast.
			if ((responseBody != null) && (responseBody.length() > 0)) {
				JSONObject obj = null;
				try {
					mDatas = new ArrayList<ColumnDataItem>();
					for (int i = 0; i < responseBody.length(); i++) {
						obj = responseBody.optJSONObject(i);
						if (obj != null) {
							mDatas.add(new ColumnDataItem(obj));
						}
					}
					String body = responseBody.toString();
					// Stores the raw JSON text under the request URL, the same key onFailure reads
					// back.
					DiskCacheHelper.getInstatnce(MyApplication.context).saveDataToCache("http://clientapi.videoportal.example/Phone/home2", body);
					drawView();
				} catch (JsonSyntaxException jex) {
					jex.printStackTrace();
				}
			} else {
				this.onRetry();
				if (mPtrFrame != null) {
					mPtrFrame.refreshComplete();
				}
				ShowMessage.showToast(getString(R.string.home_data_loading_error));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody, Throwable error) {
			if (mPtrFrame != null) {
				mPtrFrame.refreshComplete();
			}
			// On request failure, the last cached body is parsed the same way and drawn; with no
			// cache, only a toast is shown.
			String body = DiskCacheHelper.getInstatnce(MyApplication.context)
					.getDataFromCache("http://clientapi.videoportal.example/Phone/home2");
			if (!TextUtils.isEmpty(body)) {
				try {
					JSONArray jsonBody = new JSONArray(body);
					mDatas = new ArrayList<ColumnDataItem>();
					for (int i = 0; i < jsonBody.length(); i++) {
						final JSONObject obj = jsonBody.optJSONObject(i);
						if (obj != null) {
							mDatas.add(new ColumnDataItem(obj));
						}
					}
					drawView();
				} catch (JsonSyntaxException jsex) {
					jsex.printStackTrace();
				} catch (JSONException jex) {
					jex.printStackTrace();
				}
			}  else {
				ShowMessage.showToast(getString(R.string.home_data_loading_error));
			}
		}

		@Override
		public void onRetry() {

		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {

		}

		@Override
		public void onFinish() {
			MyProgressDialog.closeDialog();
		}
	};

	/**
	 * 加载广告
	 */
	private void loadAdData() {
		// A new native-ad loader is created every time the list is drawn, so each refresh requests
		// ads again.
		mNativeLoader4 = Mvad.initNativeAdLoader(getActivity(),"YOUR_MVAD_NATIVE_AD_ID",new IMvNativeAdListener(){
			@Override
			public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds) {
				IMvNativeAd mNativeAd = null;
				if (nativeAds != null) {
					mvNativeAds4.addAll(nativeAds);
					// Only the first non-null ad in the batch becomes a row.
					for(IMvNativeAd ad:nativeAds){
						if(ad != null){
							mNativeAd = ad;
							break;
						}
					}
					if(mNativeAd != null){
						AssetItem rObj = new AssetItem();
						try {
							// A missing key throws JSONException and leaves the remaining fields
							// unset, yet the row is still inserted.
							rObj.title = mNativeAd.getContent().getString("title");
							rObj.desc = mNativeAd.getContent().getString("desc");
							rObj.pic = mNativeAd.getContent().getString("contentimg");

							rObj.ad_extends = new AdExtendsItem();
							rObj.ad_extends.ad_obj = mNativeAd;
							rObj.ad_extends.ad_logo = mNativeAd.getContent().getString("logo");
							rObj.ad_extends.ad_text = mNativeAd.getContent().getString("btntext");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Places the ad at index min(2, count): with 5 rows it becomes the third
						// row, and with 1 row it goes at index 1, the end.
						adapter.insert(rObj, Math.min(2, adapter.getCount()));
					}
				}
			}

			@Override
			public void onNativeAdLoadFailed() {

			}
		},false);
		if(mNativeLoader4 != null){
			mNativeLoader4.loadAds();
		}
	}

	@Override
	public void onClick(CategoryDO typeData,AssetItem item) {
		// Items typed "ad" go to ad handling; everything else, including a null item, goes to the
		// detail panel.
		if(item != null&&"ad".equals(item.type)){
			toAdView(item);
		}else{
			toDetailView(typeData, item);
		}
	}

	@Override
	public void onMore(CategoryDO typeData) {
		toListView(typeData);
	}

	/**
	 * to 列表视图
	 */
	private void toListView(CategoryDO typeData){
		Bundle bd = new Bundle();
		bd.putSerializable("CATEGORY", typeData);
		PanelManage.getInstance().PushView(29, bd);
	}

	/**
	 * to 广告视图
	 */
	private void toAdView(AssetItem item){
		// Does nothing without ad extension data or an ad type.
		if(item.ad_extends == null||
				StringUtils.isEmpty(item.ad_extends.type)) return;

		if(item.ad_extends != null&&!StringUtils.isEmpty(item.ad_extends.android_control_url)){
			// Replaces the IMEI and MAC tokens in the control URL with device values and sends a
			// GET whose response is ignored.
			String adReportUrl = item.ad_extends.android_control_url.replace("IMEI", DeviceInfoHelper.getInstance(MyApplication.context).getImei())
					.replace("MAC", DeviceInfoHelper.getInstance(MyApplication.context).getMacAddress());
			HttpDataClient.get(adReportUrl, null, new AsyncHttpResponseHandler());
		}

		// "download" asks for confirmation before starting DownloadAppService with URL, NAME and a
		// fixed NID of 1020; "link" opens the URL on panel 15; any other type sends only the
		// report.
		if("download".equals(item.ad_extends.type)){
			AlertDialog.Builder exitAlert = new AlertDialog.Builder(getActivity());
			exitAlert.setTitle(item.title)
					.setMessage(item.desc)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("放心下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							String appDownUrl = item.ad_extends.android_url;
							Intent intent = new Intent(getActivity(),DownloadAppService.class);
							intent.putExtra("URL", appDownUrl);
							intent.putExtra("NAME", item.title);
							intent.putExtra("NID", 1020);
							MyApplication.context.startService(intent);
						}
					}).setNegativeButton("容我想想", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
						}
					}).show();
		}else if("link".equals(item.ad_extends.type)){
			Bundle bd = new Bundle();
			bd.putString("URL", item.ad_extends.android_url);
			PanelManage.getInstance().PushView(15, bd);
		}
	}

	/**
	 * 跳转到详情页面
	 *
	 * @param type
	 * @param robj
	 */
	private void toDetailView(CategoryDO type, AssetItem robj) {
		CategoryDO mDo = type;
		boolean isWeb = false;
		// The category comes from the item type when one is set, otherwise from the caller;
		// "other" items whose info is null or ends in "/0" open robj.url as a web page.
		if((robj!=null)&&(robj != null)&&(robj.type!=null)&&!"".equals(robj.type)&&robj.type.length()>0) {
			if ("art".equals(robj.type)) {
				mDo = Constants.getCategory("综艺", null, null);
			} else if ("cartoon".equals(robj.type)) {
				mDo = Constants.getCategory("动漫", null, null);
			} else if ("tv".equals(robj.type)) {
				mDo = Constants.getCategory("电视剧", null, null);
			} else if ("art".equals(robj.type)) {
				mDo = Constants.getCategory("综艺", null, null);
			} else if ("film".equals(robj.type)) {
				mDo = Constants.getCategory("电影", null, null);
			} else if ("other".equals(robj.type)) {
				if (robj.info != null && !robj.info.endsWith("/0")) {
					//other当作电视剧
					if (robj.dramadata != null && robj.dramadata.size() > 0) {
						mDo = Constants.getCategory("电视剧", null, null);
					} else {
						mDo = Constants.getCategory("资讯", null, null);
					}
				}else{//web
					isWeb = true;
				}
			} else if ("live".equals(robj.type)||
					"URL_LIVE_LIST".equals(robj.type)) {
				mDo = Constants.getCategory("直播", null, null);
			}
		}

		Bundle bd = new Bundle();
		if(isWeb){
			String url = robj.url;
			bd.putString("URL", url);
			PanelManage.getInstance().PushView( 15 , bd);
		}else{
			// A null category falls back to the fixed named category, and a VIP fee overrides it
			// with the paid category before panel 25 is pushed with REDIAN set to 1.
			mDo = mDo==null? Constants.getCategory("资讯", null, null):mDo;
			mDo = AssertUtils.isVipAssert(robj.fee)? Constants.getCategory("付费", null, null):mDo;//vip
			bd.putInt("REDIAN",1);
			bd.putSerializable("DATA", mDo);
			bd.putSerializable("DETAIL", robj);
			PanelManage.getInstance().PushView( 25 , bd);
		}
	}

}
