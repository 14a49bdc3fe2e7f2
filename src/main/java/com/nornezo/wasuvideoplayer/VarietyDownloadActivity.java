/*
 * Lets the user pick episodes of a show whose episodes are split into groups, then queues the
 * chosen ones for download. The groups are held in `list`, one inner list per range tab. onCreate
 * wires the tab strip, the select-all toggle, the row taps and the start button, which all read
 * and change the shared `ids` set of chosen episode ids and `tag`, the index of the visible group.
 * onResume calls drawList, which marks episodes already present in the DownloadingDO table and
 * rebuilds the adapter for group `tag`. The start button sends one VarietyEpisodeBuild request per
 * chosen id through `handler`, and handleMessage stores the show and episode rows, then appends a
 * Download to Constants.downloads.
 */
package com.nornezo.wasuvideoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.adapter.VarietyDldListAdapter;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.model.SonListDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.request.Request;
import com.nornezo.wasuvideoplayer.request.builder.VarietyEpisodeBuild;
import com.nornezo.wasuvideoplayer.utils.AndroidDevices;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.Download;
import com.nornezo.wasuvideoplayer.utils.NetWork;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StorageUtil;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ContentView(R.layout.download_variety)
public class VarietyDownloadActivity extends RootActivity implements Handler.Callback{
	
	@ViewInject(R.id.listview_detail_amuse)
	private ListView listView;
	@ViewInject(R.id.download_count)
	private TextView downLoad;
	@ViewInject(R.id.download_go_more)
	private RelativeLayout goLocal;
	@ViewInject(R.id.download_topname)
	private TextView topName;
	@ViewInject(R.id.series_detail_episode_range)
	private LinearLayout series_detail_episode_range;
	@ViewInject(R.id.download_left)
	private ImageView episodeLeft;
	@ViewInject(R.id.select_text)
	private TextView select;
	@ViewInject(R.id.local_count)
	private TextView local_count;
	private LayoutInflater	inflater			= null;
	/**
	 * Episode groups from the "URL_VIDEO_LIST" extra; the outer index matches each tab's tag and
	 * the `tag` field. Stays null when the extra is absent.
	 */
	private List<List<SonListDO>>  list = null;
	private Handler handler = null;
	private VarietyDldListAdapter vadapter = null;
	private String name = "";
	private String id = "";
	private String mColumnId = "";
	private String pic = "";
	/**
	 * Set by the first successful reply, so the parent DownloadStoreDO row is written once per
	 * activity instance even when several episodes are queued.
	 */
	private boolean isTvStored = false;
    private DbUtils dbUtils = null;
	/**
	 * Mirrors the select toggle, and is recomputed after each change by checking whether every
	 * not-yet-downloaded episode of group `tag` is in `ids`.
	 */
	private boolean isSelectedAll = false;
	/**
	 * Chosen episode ids across all groups. Being a set, choosing an id twice has no effect.
	 * Created only when the intent carries the episode list.
	 */
	private Set<String> ids = null;
	/**
	 * Index of the group shown in the list; starts at the first group and changes only when a tab
	 * is tapped after the adapter exists.
	 */
	private int tag = 0;
	@ViewInject(R.id.local_disk_count_text)
	private TextView counttext = null;
	@ViewInject(R.id.local_disk_count_avi)
	private  ImageView diskavi = null;
	@ViewInject(R.id.btn_back)
	private  Button btn_back = null;
	/**
	 * `params` is used for the first tab and `params2` for the rest; onCreate centres both and
	 * gives them 10dp and 30dp left margins.
	 */
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
	
	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	            LinearLayout.LayoutParams.MATCH_PARENT);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject, because inject sets the content view from
		// @ContentView and window features cannot be requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(VarietyDownloadActivity.this);
		// Built on the main thread's looper, so request replies reach handleMessage on the UI
		// thread, where touching views is allowed.
		handler = new Handler(this);
		dbUtils = DataBaseHelper.getInstance(this);
		StatisticsTools.sendPgy(this);
		params.gravity=Gravity.CENTER;
		params2.gravity=Gravity.CENTER;
		params.leftMargin=Tools.dip2px(MyApplication.context, 10);
		params2.leftMargin=Tools.dip2px(MyApplication.context, 30);
		// The stored-show count replaces the label only when it is positive; with zero rows the
		// layout's own text stays.
		try{
    		long ccc = dbUtils.count(DownloadStoreDO.class);
    		if(ccc>0l){
    			local_count.setText(ccc+"");
    		}
    	}catch (DbException e) {
			e.printStackTrace();
		}
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		
		goLocal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(32,null);
			}
		});
		
		
		downLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsTools.onEvent(MyApplication.context, "Xiazai");
				if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context)) {
					
					// Refuses to queue anything when getAvailableStoreValue reports less than 170.
					if(StorageUtil.getAvailableStoreValue()<170){
						ShowMessage.TostMsg("磁盘空间不足。");
						return;
					}
					// With nothing chosen, the tap does nothing and shows no toast.
					if(ids!=null && ids.size()>0){
						ShowMessage.TostMsg("已添加缓存任务");
						// Each chosen id is marked downloaded in every group where it appears, so
						// those rows cannot be picked again before drawList rereads the database.
						// One request is then sent per id.
						Iterator<String>	ievt = ids.iterator();
						while (ievt.hasNext()) {
							String id = ievt.next();
							int leng = list.size();
							for (int i = 0; i < leng ; i++) {
								if(list.get(i)!=null){
									int len = list.get(i).size();
									for (int j = 0; j < len; j++) {
										if(list.get(i).get(j).id.equals(id)){
											list.get(i).get(j).isDownloaded = true;
										}
									}
								}
							}
							// A new builder per request; each reply comes back through `handler`
							// to handleMessage.
							VarietyEpisodeBuild build = new VarietyEpisodeBuild(handler);
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("url", "http://clientapi.video.example/Phone/vodinfo/id/" + id);
							Request.getInstance().reuqstData(param, 0, null, build);	
						}
						// After queueing, the selection and both labels are reset, and the adapter
						// redraws the rows now marked downloaded.
						ids.clear();
						downLoad.setText("开始下载(0)");
						downLoad.setTextColor(getResources().getColor(R.color.tab_text_on));
						isSelectedAll = false;
						select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
						select.setText("全选");
						vadapter.notifyDataSetChanged();
					}
				}else{
					ShowMessage.TostMsg(getString(R.string.download_net_msg));
				}
			}
		});
		
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// `list` is null when the activity started without the episode extra.
				if(list == null){
					return;
				}
				// Acts only on the visible group `tag`. Deselecting removes all its ids, while
				// selecting skips episodes already marked downloaded.
				int len = list.get(tag).size();
				if(isSelectedAll){
					isSelectedAll = false;
					select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
					for (int i = 0; i < len ; i++) {
						ids.remove(list.get(tag).get(i).id);
					}
					select.setText("全选");
				}else{
					isSelectedAll = true;
					select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_off));
					for (int i = 0; i < len ; i++) {
						if(!list.get(tag).get(i).isDownloaded){
							ids.add(list.get(tag).get(i).id);
						}
					}
					select.setText("全不选");
				}
				// Checks again whether the group is fully chosen. Example: in a group of three
				// with one downloaded, select-all adds two ids, the loop finds no missing one, and
				// isSelectedAll stays true.
				if(ids.size()>0){
					downLoad.setText("开始下载("+ids.size()+")");
					downLoad.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_off));
					int leng = list.get(tag).size();
					boolean isall = true;
					for (int i = 0; i < leng ; i++) {
						if(!list.get(tag).get(i).isDownloaded && !ids.contains(list.get(tag).get(i).id)){
							isall = false;
							break;
						}
					}
					if(isall){
						isSelectedAll = true;
						select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_off));
					}else{
						isSelectedAll = false;
						select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
					}
					
				}else{
					downLoad.setText("开始下载(0)");
					downLoad.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
					isSelectedAll = false;
					select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
					select.setText("全选");
				}
				vadapter.setSelected(ids);
				vadapter.notifyDataSetChanged();
			}
		});
		AndroidDevices.showSpaceFree(counttext,diskavi);
		Bundle bd = getIntent().getExtras();
		// Without extras the method stops here, leaving `list` and `ids` null and adding no tabs.
		if ((null == bd)||bd.getSerializable("URL_VIDEO_LIST")==null) {
			return;
		}else{
			ids = new HashSet<String>();
			list = (List<List<SonListDO>>) bd.getSerializable("URL_VIDEO_LIST");
			name = bd.getString("name");
			id = bd.getString("id");
			pic = bd.getString("pic");
			mColumnId = bd.getString("columnid");
			// First row listener, tied to group 0 until a tab is tapped. The row's status icon
			// decides the toggle: GONE means not chosen, so the id is added, otherwise it is
			// removed.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(list.get(0).get(position).isDownloaded){
						return;
					}
					ImageView status = (ImageView) view.findViewById(R.id.download_status);
					if(status.getVisibility()==View.GONE){
						ids.add(list.get(0).get(position).id);
					}else{
						ids.remove(list.get(0).get(position).id);
					}
					vadapter.setSelected(ids);
					vadapter.notifyDataSetChanged();
					// The button count covers chosen ids from all groups, not only the visible
					// one.
					if(ids.size()>0){
						downLoad.setText("开始下载("+ids.size()+")");
						downLoad.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_off));
						int leng = list.get(tag).size();
						boolean isall = true;
						for (int i = 0; i < leng ; i++) {
							if(!list.get(tag).get(i).isDownloaded && !ids.contains(list.get(tag).get(i).id)){
								isall = false;
								break;
							}
						}
						if(isall){
							isSelectedAll = true;
							select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_off));
							select.setText("全不选");
						}else{
							isSelectedAll = false;
							select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
							select.setText("全选");
						}
						downLoad.setText("开始下载("+ids.size()+")");
						downLoad.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_off));
					}else{
						downLoad.setText("开始下载(0)");
						downLoad.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
						isSelectedAll = false;
						select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
						select.setText("全选");
					}
				}
			});
			// One tab per group, labelled with the ym of the group's first episode, so each inner
			// list must hold at least one episode. The first tab starts highlighted.
			if(list!=null && list.size()>0){
				int count = list.size();
				for(int i = 0;i<count;i++){
					TextView txt = new TextView(VarietyDownloadActivity.this);
					if(i==0){
						txt.setTextColor(getResources().getColor(R.color.tab_text_off));
					}else{
						txt.setTextColor(getResources().getColor(R.color.text_series));
					}
					txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
					
					txt.setText(list.get(i).get(0).ym);
					// The tab's group index, read back as `tag` when the tab is tapped.
					txt.setTag(i);
					txt.setGravity(Gravity.CENTER);
					if(i==0){
						txt.setLayoutParams(params);
					}else{
						txt.setLayoutParams(params2);
					}
					
					txt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// All tabs are reset to the plain colour before the tapped one is
							// highlighted, so only one stays highlighted.
							int len = series_detail_episode_range.getChildCount();
							for (int i = 0; i < len; i++) {
								TextView t = (TextView)series_detail_episode_range.getChildAt(i);
								t.setTextColor(getResources().getColor(R.color.text_series));
							}
							TextView tv = (TextView)v;
							tv.setTextColor(getResources().getColor(R.color.tab_text_off));
							// Before drawList has built the adapter, a tap only changes colours
							// and leaves `tag` unchanged.
							if (vadapter != null) {
								tag = (Integer) v.getTag();
								
								int leng = list.get(tag).size();
								boolean isall = true;
								for (int i = 0; i < leng ; i++) {
									if(!list.get(tag).get(i).isDownloaded && !ids.contains(list.get(tag).get(i).id)){
										isall = false;
										break;
									}
								}
								if(isall){
									isSelectedAll = true;
									select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_off));
									select.setText("全不选");
								}else{
									isSelectedAll = false;
									select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
									select.setText("全选");
								}
								// Swaps the adapter's rows to the tapped group and replaces the
								// row listener, so row positions index into list.get(tag) from now
								// on.
								vadapter.setData(list.get(tag));
								vadapter.notifyDataSetChanged();
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										if(list.get(tag).get(position).isDownloaded){
											return;
										}
										ImageView status = (ImageView) view.findViewById(R.id.download_status);
										if(status.getVisibility()==View.GONE){
											ids.add(list.get(tag).get(position).id);
										}else{
											ids.remove(list.get(tag).get(position).id);
										}
										vadapter.setSelected(ids);
										vadapter.notifyDataSetChanged();
										if(ids.size()>0){
											downLoad.setText("开始下载("+ids.size()+")");
											downLoad.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_off));
											int leng = list.get(tag).size();
											boolean isall = true;
											for (int i = 0; i < leng ; i++) {
												if(!list.get(tag).get(i).isDownloaded && !ids.contains(list.get(tag).get(i).id)){
													isall = false;
													break;
												}
											}
											if(isall){
												isSelectedAll = true;
												select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_off));
												select.setText("取消全选");
											}else{
												isSelectedAll = false;
												select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
												select.setText("全选");
											}
										}else{
											downLoad.setText("开始下载(0)");
											downLoad.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
											isSelectedAll = false;
											select.setTextColor(VarietyDownloadActivity.this.getResources().getColor(R.color.tab_text_on));
											select.setText("全选");
										}
									}
								});
							}
						}
					});
					series_detail_episode_range.addView(txt);
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try{
            long ccc = dbUtils.count(DownloadStoreDO.class);
			if(ccc>0l){
				local_count.setText(ccc+"");
			}
		}catch (DbException e) {
			e.printStackTrace();
		}
		// Runs on every resume, so rows reflect the download table after returning from another
		// screen.
		drawList();
	}
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public int getPanelID() {
		return 22;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Makes one DownloadingDO lookup by cid for each episode of every group and overwrites
	 * isDownloaded either way, so finished entries turn true and removed ones turn false. A
	 * DbException leaves that episode's flag unchanged. A new adapter for group `tag` then
	 * replaces the old one.
	 */
	private void drawList(){
		if(list != null){
			int leng = list.size();
			for (int i = 0; i < leng; i++) {
				if(list.get(i)!=null){
					int len = list.get(i).size();
					for (int j = 0; j < len; j++) {
						try{
							DownloadingDO d = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid","=",list.get(i).get(j).id));
							if(d!=null){
								list.get(i).get(j).isDownloaded = true;
							}else{
								list.get(i).get(j).isDownloaded = false;
							}
						}catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// `list` is non-empty here only if the extras supplied groups; the adapter receives
			// just the visible group.
			vadapter = new VarietyDldListAdapter(inflater,list.get(tag));
			listView.setAdapter(vadapter);
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 56 and 57 carry an RDJJDO reply, 1 a failed request. An arg1 of 10001 with a non-null obj
		// is treated as success, and anything else shows the network error toast.
		case 1:
		case 56:
		case 57:
			if(msg.arg1 == 10001 && msg.obj!=null){
				// store the show once, then the episode, and queue its download
				RDJJDO obj = (RDJJDO)msg.obj;
				String playurl = obj.playurl;
				if(obj.vods!=null && obj.vods.size()>0){
					// Tools.getPlayUrl chooses one entry from vods. Its playurl serves as both the
					// download source and the url stored in both tables.
					PlayUrlInfo urlInfo = Tools.getPlayUrl(obj.vods);
					String url = urlInfo.playurl;
					
					String path = "";
					path = url;
					// The show's parent row is written at most once per activity instance,
					// whichever episode's reply arrives first.
					if(!isTvStored){
						isTvStored = true;
						DownloadStoreDO dds = new DownloadStoreDO();
		        		dds.cid = id;
		        		dds.url = url;
		        		dds.name = name;
		        		dds.type = "4";
	    				dds.pic = pic;
	    				dds.episode = "";
						try{
							// Delete-then-save by cid replaces any earlier row for the show,
							// keeping one row per cid.
							DownloadStoreDO c = dbUtils.findFirst(Selector.from(DownloadStoreDO.class)
	                                .where("cid", "=", id));
		        			if(c!=null){
								dbUtils.deleteById(DownloadStoreDO.class, c.id);
		        			}
		        			dbUtils.save(dds);
						}catch (DbException e) {
							e.printStackTrace();
						}
					}
					// The episode cid is the text after the last slash of `related`, e.g.
					// "a/b/123" gives "123". With no slash, lastIndexOf returns -1, so the whole
					// string is kept.
					String cid = obj.related.substring(obj.related.lastIndexOf("/")+1);
	    			DownloadStoreSubDO ddsd = new DownloadStoreSubDO();
	    			ddsd.cid = cid;
	    			ddsd.url = url;
	    			ddsd.name = obj.name;
	    			ddsd.pname = name;
	    			ddsd.type = "4";
	    			// Falls back to the show's picture when the episode's pic is null or empty.
	    			String picUrl = obj.pic;
	    			if(picUrl == null || "".equals(picUrl)){
	    				picUrl = pic;
	    			}
	    			ddsd.pic = picUrl;
	    			ddsd.episode = "";
	    			ddsd.pid = id;
	    			ddsd.ind = 0;
					try{
						// Same replace-by-cid step as for the show, applied to the episode table.
						DownloadStoreSubDO cs = dbUtils.findFirst(Selector.from(DownloadStoreSubDO.class)
                                .where("cid", "=", cid));
	        			if(cs!=null){
							dbUtils.deleteById(DownloadStoreSubDO.class, cs.id);
	        			}
	        			dbUtils.save(ddsd);
	        			// Shows the count of show rows, not episode rows, matching the label set
	        			// in onCreate and onResume.
	        			long count = dbUtils.count(DownloadStoreDO.class);
	        			if(count>0l){
	        				local_count.setText(count+"");
	        			}
					}catch (DbException e) {
						e.printStackTrace();
					}
					// The file name is the url's tail after the last slash, e.g. ".../v/abc.mp4"
					// gives "abc.mp4". It is joined to the DOWNLOAD_PATH preference with no
					// separator added.
					String videoFileName = url.substring(url.lastIndexOf("/")+1);
					Download dld = new Download(SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH") + videoFileName,path,obj.name,cid);
					// The task is appended to the shared Constants.downloads collection, keyed by
					// the episode cid.
					Constants.downloads.add(dld);
				}
			}else{
				ShowMessage.TostMsg("网络似乎有问题，稍后再来看看吧");
			}
			break;

		default:
			break;
		}
		// Returning false lets Handler also run its own handleMessage, which does nothing in a
		// plain Handler.
		return false;
	}
	
}
