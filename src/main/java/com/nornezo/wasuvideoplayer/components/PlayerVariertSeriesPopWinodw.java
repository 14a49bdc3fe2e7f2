/*
 * Shows a popup on the right half of the screen that lists a variety show's episodes, split into
 * groups that appear as tabs, and lets the user either play an episode or queue it for download.
 * The constructor inflates the layout, sets the header text and calls drawEpisodes(0), which
 * builds one tab per inner list of mSonList and binds the first group to a fresh
 * PopVarietyListAdapter. Tab clicks swap the adapter's data and refresh download marks through
 * updateSqlWhereStr and then updateDownload, which reads the id list the first one builds. In
 * download mode a list click calls getVideoInfo, and videoInfoResponseHandler then records the
 * show and episode in the database and appends a Download to Constants.downloads.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.PopVarietyListAdapter;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.model.SonListDO;
import com.nornezo.wasuvideoplayer.model.VarietyDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.Download;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StorageUtil;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerVariertSeriesPopWinodw extends PopupWindow {
	Context mContext;
	LayoutInflater mInflater;
	DbUtils mDbUtils;
	ImageButton pop_btn_close;
	TextView txt_update_series;
	Button btn_to_download;
	ListView listview_detail_amuse;
	View mContextView;
	protected AssetItem mAssetData = null;
	protected CategoryDO mCategoryType = null;
	HorizontalScrollView scroll_view; 
	LinearLayout layoutDetailSeries; // 剧集列表区域
	VarietyDO mDetailVariety;
	PopVarietyListAdapter mVarietyAdapter;
	/**
	 * Episode groups: each inner list becomes one tab labelled with the ym of its first element,
	 * so an empty inner list cannot be drawn.
	 */
	List<List<SonListDO>> mSonList = null;
	protected OnRelatedClickListener mListener;// 相关视频的监听器
	private int mScreenWidth = 0;
	/**
	 * Id of the episode marked as playing; drawEpisodes clears it in download mode, and a play
	 * click sets it to the last path segment of the item's info.
	 */
	private String mSelectId;
	private boolean mIsDownload = false;
	/**
	 * Non-empty ids of the group now shown, used as the filter for the downloaded and downloading
	 * lookups.
	 */
	private List<String> mSqlWhereStr;
	private RDJJDO mDetailSeries;
	
	public PlayerVariertSeriesPopWinodw(Context context, final DbUtils dbUtils,
			boolean isDownload, int screenWidth, CategoryDO categoryType,
			AssetItem assetData, RDJJDO detailSeries,
			VarietyDO detailVariety,OnRelatedClickListener listener,
			List<List<SonListDO>> listData, String selectId) {
		mIsDownload = isDownload;
		mDbUtils = dbUtils;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContextView = mInflater.inflate(R.layout.pop_player_variert_series,
				null);
		mContext = context;
		// The width is measured from the Activity's default display, so context must be an
		// Activity or this cast throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		setContentView(mContextView);
		// Half the display width, matching the x offset used in showPopupWindow: on a
		// 1080-pixel-wide screen the window is 540 wide and placed at x 540.
		setWidth(mScreenWidth / 2);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		listview_detail_amuse = (ListView) mContextView
				.findViewById(R.id.listview_detail_amuse);
		scroll_view = (HorizontalScrollView) mContextView.findViewById(R.id.scroll_view);
		layoutDetailSeries = (LinearLayout) mContextView
				.findViewById(R.id.series_detail_episode_range);
		pop_btn_close = (ImageButton) mContextView
				.findViewById(R.id.pop_btn_close);
		pop_btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is already showing when its close button is tapped, so the toggle in
				// showPopupWindow dismisses it.
				showPopupWindow(v);
			}
		});
		txt_update_series = (TextView) mContextView
				.findViewById(R.id.txt_update_series);
		btn_to_download = (Button) mContextView.findViewById(R.id.btn_to_download);
		
		btn_to_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(32, null);
			}
		});
		
		// INVISIBLE rather than GONE keeps the button's space in the layout outside download mode.
		if(isDownload){
			btn_to_download.setVisibility(View.VISIBLE);
		}else{
			btn_to_download.setVisibility(View.INVISIBLE);
		}
		
		mCategoryType = categoryType;	
		mAssetData = assetData;
		this.mDetailSeries = detailSeries;
		this.mDetailVariety = detailVariety;
		this.mListener = listener;
		this.mSonList = listData;
		mSelectId = selectId;
		// Header text order: the asset's series text, then its update time, then the ym of the
		// first episode of the first group. The literal string "null" counts as missing, and if
		// nothing applies the layout's own text stays.
		if (mAssetData != null
				&& !StringUtils.isEmpty(mAssetData.series)
				&& !"null".equals(mAssetData.series)) {
			txt_update_series.setText(mAssetData.series);
		} else if (mAssetData != null
				&& !StringUtils.isEmpty(mAssetData.updatetime)
				&& !"null".equals(mAssetData.updatetime)) {
			txt_update_series.setText("更新至" + mAssetData.updatetime);
		} else if (listData != null && listData.size() > 0
				&& listData.get(0).size() > 0) {
			SonListDO sonItem = listData.get(0).get(0);
			if (sonItem != null && !StringUtils.isEmpty(sonItem.ym)) {
				txt_update_series.setText("更新至" + sonItem.ym);
			}
		}
		// Runs after mSonList and mSelectId are set because it reads both, and it creates the
		// mVarietyAdapter that the item listener below uses.
		drawEpisodes(0);
		listview_detail_amuse
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						SonListDO info = (SonListDO) mVarietyAdapter
								.getItem(position);
						if (mIsDownload) {
							 //下载
							if (!mVarietyAdapter.containDownload(info.id)) {
								if (!TANetWorkUtil
										.isNetworkConnected(MyApplication.context)) {
									ShowMessage
											.TostMsg(mContext
													.getString(R.string.data_loading_error));
									return;
								} else {
									// Unless Constants.isSwitchOn is set, a download needs Wi-Fi;
									// with the switch on, any connection is enough.
									if (!Constants.isSwitchOn) {
										if (!TANetWorkUtil
												.isWifiConnected(MyApplication.context)) {
											ShowMessage
													.TostMsg(mContext
															.getString(R.string.download_net_msg));
											return;
										}
									}
								}
								// Stops when StorageUtil reports less than 170 available.
								if (StorageUtil.getAvailableStoreValue() < 170L) {
									ShowMessage.TostMsg("磁盘空间不足。");
									return;
								}
								// The request runs asynchronously, and the row is restyled as
								// downloaded at once, before any response arrives.
								getVideoInfo(info.id);
								ImageView imgv_downloaded = (ImageView) view.findViewById(R.id.imgv_downloaded);
								view.findViewById(R.id.layout_variety).setBackgroundResource(
										R.drawable.pop_item_downloading_border_n);
								// 开始下载后直接变成已下载的显示样式
								imgv_downloaded.setVisibility(View.VISIBLE);
								imgv_downloaded
										.setImageResource(R.drawable.pop_series_downloaded);
							}
							mListener.updateDownloadState();
						} else {
							StatisticsTools.onEvent(MyApplication.context,
									"VV-fenlei-zongyi");
							//普通点播
							if (info != null
									&& !StringUtils.isEmpty(info.info)) {
								// Takes the text after the last slash of info.info, so a path
								// ending in /12345 gives 12345; if there is no slash, lastIndexOf
								// returns -1 and the whole string is used.
								mSelectId = info.info.substring(info.info
										.lastIndexOf("/") + 1);
								mVarietyAdapter.setSelectId(mSelectId);
								mListener.onVariety(info.info, info.id);
							}
						}
						mVarietyAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Toggles the window: it is shown at the horizontal midpoint of the screen at the top, or
	 * dismissed if it is already showing.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.NO_GRAVITY, mScreenWidth / 2,
					0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Only stores the id; the adapter picks it up on the next drawEpisodes or tab click.
	 */
	public void setSelectId(String selectId) {
		mSelectId = selectId;
	}

	/**
	 * Rebuilds the tab strip and creates a new adapter for group ymPostion, which must be a valid
	 * index. If mSonList is null or empty it does nothing and leaves mVarietyAdapter unchanged.
	 */
	private void drawEpisodes(int ymPostion) {
		if (mSonList != null && mSonList.size() > 0) {
			// In download mode no episode is marked as playing.
			if(mIsDownload){
				mSelectId = null;
			}
			mVarietyAdapter = new PopVarietyListAdapter(mInflater, mSonList
					.get(ymPostion), mSelectId, mIsDownload);

			int count = mSonList.size();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					Tools.dip2px(MyApplication.context,1200), LayoutParams.MATCH_PARENT);
			int padding = Tools.dip2px(MyApplication.context,10);
			layoutDetailSeries.removeAllViews();
			updateSqlWhereStr(mSonList.get(ymPostion));
			// Each tab stores its group index as its tag, so the click handler can look that group
			// up again in mSonList.
			for (int i = 0; i < count; i++) {
				List<SonListDO> sonListItem = mSonList.get(i);
				// 动态添加Series选择栏
				TextView txt = new TextView(mContext);
				// Only the tab at ymPostion starts highlighted.
				if (i == ymPostion) {
					txt.setTextColor(mContext.getResources().getColor(
							R.color.pop_tv_series_selected_color));
				} else {
					txt.setTextColor(mContext.getResources().getColor(
							R.color.pop_tv_series_normal_color));
				}
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txt.setText(sonListItem.get(0).ym);
				txt.setTag(i);
				txt.setLayoutParams(param);
				txt.setPadding(padding, 0, padding, 0);
				txt.setGravity(Gravity.CENTER);
				if (i == 0) {
					txt.setLayoutParams(params);
				} else {
					txt.setLayoutParams(params2);
				}
				txt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
		                // Resets every tab to the normal colour before highlighting the clicked
		                // one, so exactly one tab looks selected.
		                int len = layoutDetailSeries.getChildCount();
		                for (int j = 0; j < len; j++) {
		                    TextView t = (TextView) layoutDetailSeries.getChildAt(j);
		                    t.setTextColor(mContext.getResources().getColor(
		                    		R.color.pop_tv_series_normal_color));
		                }
		                TextView tv = (TextView) v;
		                tv.setTextColor(mContext.getResources().getColor(
		                		R.color.pop_tv_series_selected_color));
						if(mVarietyAdapter != null){
							int tag = (int) v.getTag();
							// The id filter is rebuilt for the new group before updateDownload
							// queries; otherwise the marks would come from the previous group.
							updateSqlWhereStr(mSonList.get(tag));
							updateDownload();
							mVarietyAdapter.setData(mSonList.get(tag));
				            mVarietyAdapter.setSelectId(mSelectId);
							mVarietyAdapter.notifyDataSetChanged();
						}
					}

				});
				layoutDetailSeries.addView(txt);
			}
			// Download marks are loaded before the adapter is attached, so the first draw already
			// shows them.
			updateDownload();
			listview_detail_amuse.setAdapter(mVarietyAdapter);
			// With one group or none, the tab strip is hidden because there is nothing to switch
			// between.
			if(count <=1){
				scroll_view.setVisibility(View.GONE);
			}else{
				scroll_view.setVisibility(View.VISIBLE);
			}	
		}
	}
	
	/**
	 * Replaces the list instead of appending to it, so it only ever holds one group's ids; null
	 * items and items with empty ids are dropped.
	 */
	private void updateSqlWhereStr(List<SonListDO> datas) {
		mSqlWhereStr = new ArrayList<String>();
		for(int i=0;i< datas.size();i++){
			if(datas.get(i)!=null&&!StringUtils.isEmpty(datas.get(i).id))
			mSqlWhereStr.add(datas.get(i).id);
		}
	}
	
	/**
	 * Does nothing outside download mode or when the current group has no usable ids; otherwise it
	 * loads both database lookups into the adapter.
	 */
	private void updateDownload(){
		if(mIsDownload&&mSqlWhereStr!=null&&mSqlWhereStr.size()>0){
			mVarietyAdapter.setDownLoadeds(AssertUtils.getDownloadeds(mDbUtils, mSqlWhereStr));
			mVarietyAdapter.setDownLoadings(AssertUtils.getDownloadedings(mDbUtils, mSqlWhereStr));
		}
	}
	
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

	
	/**
	 * Handles the episode detail response for a download: it picks a play URL, makes sure the
	 * parent and episode rows exist in the database, then queues the file.
	 */
	AsyncHttpResponseHandler videoInfoResponseHandler = new JsonHttpResponseHandler() {
		
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if (response != null && response.length() > 0) {
				String datatime = null;
				// The server's Date header, if present, is passed to RDJJDO; otherwise it gets
				// null.
				for (Header header : headers) {
					if ("Date".equals(header.getName())) {
						datatime = header.getValue();
						break;
					}
				}
				try {
					RDJJDO detailSubset = new RDJJDO(response, datatime,true);
					if(detailSubset.vods!=null&&detailSubset.vods.size()>0){
						PlayUrlInfo urlInfo = Tools.getPlayUrl(detailSubset.vods);
						String url = urlInfo.playurl;	
						
						if (!StringUtils.isEmpty(url)) {
							// Without a related link nothing is saved or queued, and no message is
							// shown.
							if(!StringUtils.isEmpty(detailSubset.related)){
								String videoId = Tools.getVideoIdFromUrl(detailSubset.related);
								// The show id, taken from the asset's column URL, keys the parent
								// DownloadStoreDO row; the episode id, taken from related, keys
								// the DownloadStoreSubDO row.
								String tvId = Tools.getVideoIdFromUrl(mAssetData.column_url);
								
								DownloadStoreDO c = null;
								
								try {
									c = mDbUtils.findFirst(Selector.from(DownloadStoreDO.class).where("cid", "=", tvId));
								} catch (DbException e) {
									e.printStackTrace();
								}
								// An existing row is reused, so downloading the same show again
								// does not duplicate it; if the lookup throws, c stays null and a
								// new row is saved.
								if (c == null) {
									c = new DownloadStoreDO();
									c.cid = tvId;
									c.url = url;
									c.name = mDetailVariety.name;
									c.type = "2";
									c.pic = detailSubset.pic;
									c.episode = videoId;
									try {
										mDbUtils.save(c);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								DownloadStoreSubDO cs = null;
								try {
									cs = mDbUtils.findFirst(Selector.from(DownloadStoreSubDO.class).where("cid", "=", videoId));
								} catch (DbException e) {
									e.printStackTrace();
								}
								if (cs == null) {
									cs = new DownloadStoreSubDO();
									cs.cid = videoId;
									cs.url = url;
									cs.name = detailSubset.name;
									cs.pname = mDetailVariety.name;
									cs.type = mCategoryType.cid;
									cs.pic = detailSubset.pic;
									cs.episode = videoId;
									cs.pid = tvId;
									try {
										mDbUtils.save(cs);
										mDbUtils.count(DownloadStoreDO.class);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								// The file name is the URL's last path segment, appended directly
								// to the DOWNLOAD_PATH preference with no separator added; for
								// example, a URL ending in /ep1.mp4 gives DOWNLOAD_PATH +
								// "ep1.mp4".
								String videoFileName = url.substring(url.lastIndexOf("/")+1);
								Download dld = new Download(SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH") + videoFileName, url, detailSubset.name, videoId);
								// Queued on the shared Constants.downloads list, then the adapter
								// is refreshed so the row shows its new download state.
								Constants.downloads.add(dld);
								updateDownload();
								mVarietyAdapter.notifyDataSetChanged();
							}
						}else{
							ShowMessage.TostMsg("网络似乎有问题，稍后再来看看吧");
						}
					}else{
						ShowMessage.TostMsg("网络似乎有问题，稍后再来看看吧");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
			ShowMessage.TostMsg("网络似乎有问题，稍后再来看看吧");
		}
		
		
	};

	private void getVideoInfo(String url) {
		String requestUrl = url;
		if (!requestUrl.startsWith("http://")) {
			requestUrl = "http://clientapi.vodservice.example/Phone/vodinfo/id/" + url;
		}
		RequestParams params = new RequestParams();
		HttpDataClient.get(requestUrl, params, videoInfoResponseHandler);
	}
}
