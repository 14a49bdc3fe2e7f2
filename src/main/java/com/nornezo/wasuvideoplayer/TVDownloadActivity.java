/*
 * Shows a series' episodes in a grid, lets the user pick episodes not yet stored, and queues their
 * downloads. onCreate reads the category, asset and series from the intent extras, sorts the
 * episodes by number and wires the buttons. onResume refreshes the download count and rebuilds the
 * per-episode list through drawEpisodes. The start button sends one detail request per selected
 * id, using a TVDetailBuild bound to this Handler. handleMessage then receives the parsed RDJJDO,
 * records series and episode rows in the database, and appends a Download to Constants.downloads.
 */
package com.nornezo.wasuvideoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.adapter.TvDownloadAdapter;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadedDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.request.Request;
import com.nornezo.wasuvideoplayer.request.builder.TVDetailBuild;
import com.nornezo.wasuvideoplayer.utils.AndroidDevices;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.Download;
import com.nornezo.wasuvideoplayer.utils.NetWork;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StorageUtil;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ContentView(R.layout.download_series)
public class TVDownloadActivity extends RootActivity implements Handler.Callback {
	
	@ViewInject(R.id.series_download_episode_gridview)
	private GridView d_gridview;//右侧整个的列表
	@ViewInject(R.id.download_left)
	private ImageView episodeLeft;
	@ViewInject(R.id.download_go_more)//左上角，下载管理
	private RelativeLayout goLocal;
	@ViewInject(R.id.delete_count)
	private TextView downLoad;
	@ViewInject(R.id.local_count)
	private TextView local_count;
	@ViewInject(R.id.select_text)//全选、不选
	private TextView select;
	@ViewInject(R.id.download_topname)
	private TextView topName;
	private LayoutInflater inflater = null;
	@ViewInject(R.id.local_disk_count_text)
	private TextView counttext = null;
	@ViewInject(R.id.local_disk_count_avi)
	private ImageView diskavi = null;
	private int episodes = 0;
	private TvDownloadAdapter episodeAdapter = null;
	private RelativeLayout.LayoutParams LeftParams = null;
	private Handler handler = null;
	private DbUtils dbUtils = null;
	/**
	 * Holds one entry per episode in the same order as dramadatas, so a grid position indexes both
	 * lists; it stays null until drawEpisodes runs on a non-empty series.
	 */
	private List<DownloadedDO> list = null;
	/**
	 * Holds the cids of the selected episodes; being a set, a repeated add has no effect. It is
	 * recreated empty on every drawEpisodes.
	 */
	private Set<String> ids = null;
	private boolean isSelectedAll = false;
	int index = 0;
	
	@ViewInject(R.id.btn_back)
	private Button btn_back = null;
	
	private RDJJDO mDetailSeries = null;
	private CategoryDO mCategoryType = null;
	private AssetItem mAssetData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before any listener is attached below, because every view field used there is
		// injected here.
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		// The handler is created on the main thread, so request results reach handleMessage on
		// that thread and can update views directly.
		handler = new Handler(this);
		dbUtils = DataBaseHelper.getInstance(this);
		StatisticsTools.sendPgy(this);
		
		//获取栏目类型和选集列表数据
		Bundle bd = this.getIntent().getExtras();
		if(bd!=null){
			mCategoryType = (CategoryDO) bd.getSerializable("CATEGORY");
			mAssetData = (AssetItem) bd.getSerializable("DETAIL");
			mDetailSeries = (RDJJDO)bd.getSerializable("DATA");
			
			 if (mDetailSeries != null && mDetailSeries.dramadatas != null)
		        {
			        // The comparator parses episode_no as an integer, so "10" sorts after "9"
			        // rather than after "1". A missing or non-numeric number throws, the exception
			        // is swallowed, and the screen carries on without a completed sort.
			        try{  
			        	 //选集列表进行由小到大的排序
			 		    Collections.sort(mDetailSeries.dramadatas,   
			 		    new Comparator<AssetDramaItem>() {  				  
			 		      @Override  
			 		        public int compare(AssetDramaItem arg0, AssetDramaItem arg1) {  
			 		        	Integer a0 = Integer.parseInt(arg0.episode_no);
			 		        	Integer a1 = Integer.parseInt(arg1.episode_no);
			 		        	return a0.compareTo(a1);
			 		        }   
			 		    });   
			 		   
			        }catch(NumberFormatException  e)	  		   
		       		{   
			        	
		       		}catch(NullPointerException e)
		       		{
		       			
		       		}catch(Exception e)
		       		{
		       			
		       		}
		        }
		}
		
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		
		//跳转下载管理页面
		goLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(32, null);
			}
		});
		//点击开始下载执行的方法
		downLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsTools.onEvent(MyApplication.context,
                        "Xiazai");
				// The checks run in order, network before free space; requests are sent only when
				// both pass.
				if (!Constants.isSwitchOn && !NetWork.isWifiActive(MyApplication.context)) {
					ShowMessage.TostMsg(getString(R.string.download_net_msg));//不是wifi不让下载
				}
				else if (StorageUtil.getAvailableStoreValue() < 170L)//本地存留空间
				{
					ShowMessage.TostMsg("磁盘空间不足。");
				} 
				else {
					// With nothing selected the click does nothing and shows no message.
					if (ids != null && ids.size() > 0) {
						ShowMessage.TostMsg("已添加缓存任务");
						// Each selected id is matched by a linear search over list. Marking the
						// match as downloaded keeps it out of later select-all passes and click
						// toggles.
						int len = list.size();
						for(String id : ids){
							for (int i = 0; i < len; i++){
								if(list.get(i).cid.equals(id)){
									// index is a shared field holding the matched position. If no
									// entry matches the id, it keeps its previous value. The builder
									// carries it back in the parsed object's index.
									index = i;
									list.get(i).isDownloaded = true;
									break;
								}
							}
							
							// A new builder is made per request so each one carries its own index
							// back with the response.
							TVDetailBuild tvbuild = new TVDetailBuild(handler);
							tvbuild.setIndex(index);
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("id", id);
							Request.getInstance().reuqstData(param, 0,
									null, tvbuild);
						}
						// After the requests are sent, the selection and both labels are reset,
						// and the adapter is redrawn with the updated downloaded flags.
						ids.clear();
						downLoad.setText("开始下载(0)");
						downLoad.setTextColor(getResources().getColor(R.color.tab_text_on));
						isSelectedAll = false;
						select.setTextColor(getResources().getColor(R.color.tab_text_on));
						select.setText("全选");
						episodeAdapter.setData(list);
						episodeAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		//点击，全选，执行的方法。
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list == null){
					return;
				}
				// len comes from dramadatas, which is the same size as list because drawEpisodes
				// builds list from it.
				int len = mDetailSeries.dramadatas.size();
				if(isSelectedAll){
					isSelectedAll = false;
					select.setTextColor(getResources().getColor(R.color.tab_text_on));
					// Deselecting removes every episode's cid, while selecting adds only episodes
					// not yet downloaded. For example, with 10 episodes of which 3 are downloaded,
					// select-all shows a count of 7.
					for(int i = 0; i < len; i++){
						ids.remove(list.get(i).cid);
					}
					select.setText("全选");
					downLoad.setText("开始下载(" + ids.size() + ")");
					downLoad.setTextColor(getResources().getColor(R.color.tab_text_on));
				} 
				else{
					isSelectedAll = true;
					select.setTextColor(getResources().getColor(R.color.tab_text_off));
					for(int i = 0; i < len; i++){
						if(!list.get(i).isDownloaded){
							ids.add(list.get(i).cid);
						}
					}
					downLoad.setText("开始下载(" + ids.size() + ")");
					downLoad.setTextColor(getResources().getColor(R.color.tab_text_off));
					select.setText("全不选");
				}
				episodeAdapter.setSelected(ids);
				episodeAdapter.notifyDataSetChanged();
			}
		});

		AndroidDevices.showSpaceFree(counttext, diskavi);//本地存留空间展示
	}

	@Override
	protected void onResume() {
		super.onResume();
		//local_count是左上角下载管理的数目
		try {
			// This counts DownloadStoreDO rows; when the count is zero, the label keeps whatever
			// text it had.
			long downloadCount = dbUtils.count(DownloadStoreDO.class);
			if (downloadCount > 0){
				local_count.setText(downloadCount + "");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Because the list is rebuilt on every resume, any selection is dropped whenever the
		// screen returns to the front.
		drawEpisodes();
	}

	private void drawEpisodes() {
		if (mDetailSeries != null && mDetailSeries.dramadatas != null) {
			if (mDetailSeries.dramadatas.size() > 0) {
				episodes = mDetailSeries.dramadatas.size();
				// num is the number of grid rows at 5 per row, rounded up: 12 episodes give 2 full
				// rows plus 1, so 3 rows.
				int num = episodes / 5;
				if (episodes % 5 > 0) {
					num = num + 1;
				}
				ids = new HashSet<String>();
				downLoad.setText("开始下载(0)");
				downLoad.setTextColor(getResources().getColor(R.color.tab_text_on));
				isSelectedAll = false;
				select.setTextColor(getResources().getColor(R.color.tab_text_on));
				select.setText("全选");
				list = new ArrayList<DownloadedDO>();
				for (int i = 0; i < episodes; i++) {
					try {
						DownloadedDO ddo = new DownloadedDO();
						AssetDramaItem item = mDetailSeries.dramadatas.get(i);
						ddo.cid = item.episodeid;
						// An episode counts as downloaded if any DownloadingDO row has its cid. If
						// the database throws, that episode is listed as not downloaded.
						DownloadingDO d = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", item.episodeid));
						if(d != null){//判断数据库里本集是否下载完或正在下载
							ddo.isDownloaded = true;
						}else{
							ddo.isDownloaded = false;
						}
						list.add(ddo);
					} catch (DbException e) {
						e.printStackTrace();
						DownloadedDO ddo = new DownloadedDO();
						ddo.cid = mDetailSeries.dramadatas.get(i).episodeid;
						ddo.isDownloaded = false;
						list.add(ddo);
					}
				}
				// The left bar is 1dp wide and 48dp tall per row, so 3 rows give a 144dp bar.
				LeftParams = new RelativeLayout.LayoutParams(Tools.dip2px(MyApplication.context, 1),
						Tools.dip2px(MyApplication.context, 48) * (num));
				episodeLeft.setLayoutParams(LeftParams);
				episodeAdapter = new TvDownloadAdapter(inflater, list, mDetailSeries.dramadatas);
				d_gridview.setAdapter(episodeAdapter);

				// Clicks on episodes already downloaded are ignored. For the others, the status
				// icon's visibility decides whether this click selects or deselects.
				d_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (!list.get(position).isDownloaded) {
							ImageView status = (ImageView) view.findViewById(R.id.download_status);
							if (status.getVisibility() == View.GONE) {
								ids.add(list.get(position).cid);
								status.setVisibility(View.VISIBLE);
								status.setBackgroundResource(R.drawable.zhengzaixiazai);
							}
							else{
								ids.remove(list.get(position).cid);
								status.setVisibility(View.GONE);
							}
							
							if(ids.size() > 0){
								downLoad.setText("开始下载("+ids.size()+")");
								downLoad.setTextColor(getResources().getColor(R.color.tab_text_off));
								
								// The select-all label flips only when every episode not yet downloaded is
								// selected.
								int selectable = 0;
								for (DownloadedDO ddo : list) {
									if (!ddo.isDownloaded) selectable++;
								}
								if(ids.size() == selectable){
									isSelectedAll = true;
									select.setTextColor(getResources().getColor(R.color.tab_text_off));
									select.setText("全不选");
								}
								else {
									isSelectedAll = false;
									select.setTextColor(getResources().getColor(R.color.tab_text_on));
									select.setText("全选");
								}
							}
							else{
								downLoad.setText("开始下载(0)");
								downLoad.setTextColor(getResources().getColor(R.color.tab_text_on));
								
								isSelectedAll = false;
								select.setTextColor(getResources().getColor(R.color.tab_text_on));
								select.setText("全选");
							}
							episodeAdapter.setSelected(ids);
							episodeAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every panel key unhandled here.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public int getPanelID() {
		return 19;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what picks the reply type; arg1 and obj carry the result code and the parsed data.
		switch (msg.what) {
		// Cases 1 (request failed), 16 and 17 are handled the same way. Only arg1 10001 with a
		// non-null object counts as success; anything else falls through to the network toast.
		case 1:
		case 16://获取剧集详情页数据
		case 17:
			if (msg.arg1 == 10001 && msg.obj != null) {//成功
				RDJJDO obj = (RDJJDO) msg.obj;
				String playurl = obj.playurl;
				// If the reply has no vods or no related value, nothing is stored or queued, and
				// no message is shown.
				if (obj.vods != null && obj.vods.size() > 0) {
					PlayUrlInfo urlInfo = Tools.getPlayUrl(obj.vods);
					String url = urlInfo.playurl;
					String path = url;
					if (!StringUtils.isEmpty(obj.related)) {
						// videoId identifies the episode and tvId the series; both are taken from
						// a related URL.
						String videoId = Tools.getVideoIdFromUrl(obj.related);
						String tvId = Tools.getVideoIdFromUrl(mDetailSeries.related);
						// The series row is saved only when no row with this tvId exists. If the
						// lookup throws, c stays null and a save is attempted anyway.
						DownloadStoreDO c = null;
						try {
							c = dbUtils.findFirst(Selector.from(DownloadStoreDO.class).where("cid", "=", tvId));
						} catch (DbException e) {
							e.printStackTrace();
						}
						if (c == null) {
							DownloadStoreDO c1 = new DownloadStoreDO();
							c1.cid = tvId;
							c1.url = url;
							c1.name = mDetailSeries.name;
							c1.type = "2";
							c1.pic = mDetailSeries.pic;
							c1.episode = videoId;
							try {
								dbUtils.save(c1);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

						// The episode row is saved once per videoId, linked to the series through
						// pid and to the grid position through ind.
						DownloadStoreSubDO cs = null;
						try {
							cs = dbUtils.findFirst(Selector.from(DownloadStoreSubDO.class).where("cid", "=", videoId));
						} catch (DbException e) {
							e.printStackTrace();
						}
						if (cs == null) {
							DownloadStoreSubDO cs1 = new DownloadStoreSubDO();
							cs1.cid = videoId;
							cs1.url = url;
							cs1.name = obj.name;
							cs1.pname = mDetailSeries.name;
							cs1.type = mCategoryType.cid;
							cs1.pic = obj.pic;
							cs1.episode = videoId;
							cs1.pid = tvId;
							cs1.ind = obj.index;
							try {
								dbUtils.save(cs1);
								// The count shown is refreshed only when a new episode row has
								// been saved.
								long count = dbUtils.count(DownloadStoreDO.class);
								if (count > 0){
									local_count.setText(new StringBuilder().append("").append(count).toString());
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

						// The file name is the URL text after its last slash: ".../a/b.mp4" gives
						// "b.mp4", and a URL with no slash is used whole. The Download is queued
						// even when both rows already existed.
						String videoFileName = url.substring(url.lastIndexOf("/") + 1);
						Download dld = new Download(SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH") + videoFileName,
								path, obj.name, videoId);
						Constants.downloads.add(dld);
					}
				}
				break;
			}
			ShowMessage.TostMsg("网络似乎有问题，稍后再来看看吧");
			break;
		default:
			break;
		}
		
		// Returning false leaves the message unconsumed by this callback.
		return false;
	}
}
