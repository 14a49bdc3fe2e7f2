/*
 * Shows the locally stored history records in a list, opens a record's detail panel on tap, and in
 * edit mode lets the user select rows and delete them from the database. Each onResume reloads
 * every record, reverses the list and builds a new adapter. It also sends the ids of series-type
 * records to the server through SynchronizeBuild. The reply comes back through handleMessage,
 * which copies the returned episodes onto the rows listed in pos. colls, pos, deleteCount, isEdit
 * and isselectall are shared by the listeners, setDeleteCount and handleMessage, so they must be
 * changed together.
 */
package com.nornezo.wasuvideoplayer;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.adapter.HistoryAdapter;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.CollectDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.request.Request;
import com.nornezo.wasuvideoplayer.request.builder.SynchronizeBuild;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 历史记录的具体实现
 */
@ContentView(R.layout.activity_fav)
public class HistoryActivity extends RootActivity implements Callback{
	/**
	 * 视图填充器
	 */
	private LayoutInflater inflater = null;
	/**
	 * listview
	 */
	@ViewInject(R.id.history_listview)
	private ListView listView = null;
	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.btn_back)
	private Button btn_back = null;
	/**
	 * 编辑按钮
	 */
	@ViewInject(R.id.edit)
	private TextView edit = null;
	
	/**
	 * Toggles between selecting every row and none; setDeleteCount also rewrites its label and
	 * isselectall.
	 */
	@ViewInject(R.id.btn_select_all)
	private Button btn_select_all = null;
	@ViewInject(R.id.btn_select_delete)
	private Button btn_select_delete = null;
	@ViewInject(R.id.all_none)
	private LinearLayout allNone = null;
	@ViewInject(R.id.local_more_bottom)
	private LinearLayout bottom = null;
	
	/**
	 * True while the select-all button shows "取消全选"; setDeleteCount recomputes it whenever the
	 * count changes.
	 */
	private boolean isselectall = false;
	/**
	 * 历史记录适配器
	 */
	private HistoryAdapter adapter = null;
	/**
	 * 是否为编辑状态
	 */
	private boolean isEdit = false;
	/**
	 * 历史记录的数据库操作对象
	 */
	private DbUtils dbUtils = null;
	/**
	 * 历史记录的数据列表
	 */
	List<CollectDO> colls = null;
	
	/**
	 * Number of rows marked for deletion; the delete button does nothing unless it is above zero.
	 */
	private int deleteCount = 0;
	/**
	 * 需要获取sudoid的位置
	 */
	private Set<Integer> pos = null;
	
	/**
	 * Created in onCreate on the activity's thread; the sync builder and the adapter post their
	 * results to handleMessage through it.
	 */
	private Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills the @ViewInject fields; every listener set below depends on them being non-null.
		ViewUtils.inject(this);
		dbUtils = DataBaseHelper.getInstance(this);
		inflater = LayoutInflater.from(this);
		handler = new Handler(this);
		// listView的点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Outside edit mode a tap opens the detail; in edit mode this listener ignores
				// taps.
				if(!isEdit) {
					CollectDO co = colls.get(position);
					Bundle bd = new Bundle();
					// Type "37" opens as a "综艺" column. Other types take their own category. With
					// charge 1 they switch to "付费" and the vodinfo2 URL. If no category matches
					// the type, they fall back to "资讯".
					if("37".equals(co.type)){
						AssetItem detailData = new AssetItem();
						detailData.info = "http://clientapi.example/Phone/columninfo/id/" + co.cid;
						detailData.column_url = "http://clientapi.example/Phone/columninfo/id/" + co.cid;
						bd.putSerializable("DATA", Constants.getCategory("综艺", "37", null));
						// The stored episode goes out as "sid" only when it is non-empty.
						if(co.episode != null && !"".equals(co.episode)){
							bd.putString("sid", co.episode);
						}
						bd.putSerializable("DETAIL", detailData);
					} else {
						bd.putString("url", "http://clientapi.example/Phone/vodinfo/id/"+co.cid);
						AssetItem detailData = new AssetItem();
						detailData.info="http://clientapi.example/Phone/vodinfo/id/"+co.cid;
						bd.putString("pid", co.cid);
						if(co.episode != null && !"".equals(co.episode)){
							bd.putString("sid", co.episode);
						}
						bd.putSerializable("DETAIL", detailData);
						CategoryDO typeData  =Constants.getCategory(null, co.type, null);
						if(co.charge == 1){
							typeData  =Constants.getCategory("付费", null, null);
							detailData.info="http://clientapi.example/Phone/vodinfo2/id/"+co.cid;
						}
						if(typeData == null){
							typeData  =Constants.getCategory("资讯", null, null);
						}
						bd.putSerializable("DATA", typeData);
					}
					PanelManage.getInstance().PushView(25, bd);
				}
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Label, bottom bar and the adapter's edit flag change together; onKeyDown repeats
				// the leave-edit branch.
				if(isEdit){
					isEdit = false;
					edit.setText("编辑");
					bottom.setVisibility(View.GONE);
					adapter.setEdit(false);
					adapter.notifyDataSetChanged();
				}else {
					isEdit = true;
					edit.setText("取消");
					bottom.setVisibility(View.VISIBLE);
					adapter.setEdit(isEdit);
					adapter.notifyDataSetChanged();
				}
			}
		});
		btn_select_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isselectall){
					isselectall = false;
					btn_select_all.setText("全选");
					setDeleteCount(0);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
				}else{
					isselectall = true;
					btn_select_all.setText("取消全选");
					// With the count equal to the adapter's count, setDeleteCount also sees
					// colls.size()==c and keeps isselectall true.
					setDeleteCount(adapter.getCount());
					adapter.selectAll();
					adapter.notifyDataSetChanged();
				}
			}
		});
		btn_select_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(colls != null && deleteCount > 0){
					Set<Integer> map = adapter.getSelected();
					int len = colls.size();
					List<CollectDO> temp = new ArrayList<CollectDO>();
					for(int i=0;i<len;i++){
						CollectDO col = colls.get(i);
						// Unselected rows are copied into temp, and selected ones are deleted from
						// the database. A failed delete is only logged, and the row still leaves
						// the list. Example: rows 0-4 with {1,3} selected leave rows 0,2,4,
						// renumbered 0-2.
						if(!map.contains(i)){
							temp.add(col);
						}else {
							try {
								dbUtils.delete(col);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					// Resets the count, which also resets the select-all label and flag.
					setDeleteCount(0);
					colls = temp;
					// Positions recorded for the pending sync no longer match the shortened list.
					pos = null;
					if(colls != null && colls.size() > 0){
						allNone.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						edit.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.VISIBLE);
					}else{
						allNone.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						edit.setVisibility(View.GONE);
						bottom.setVisibility(View.GONE);
					}
					adapter.setData(temp);
					// Clears the selection, because the old indexes would now point at shifted
					// rows.
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		//发送PGY统计数据
		StatisticsTools.sendPgy(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
			try {
				// If this throws, colls keeps its previous value; a null result falls through to
				// the empty branch.
				colls = dbUtils.findAll(CollectDO.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			if(colls != null && colls.size() > 0) {
				allNone.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				edit.setVisibility(View.VISIBLE);
				// Reverses the order in which findAll returned the rows.
				Collections.reverse(colls);
				// 保持插入顺序，与请求的ids顺序一致
				pos = new LinkedHashSet<Integer>();
				int leng = colls.size();
				StringBuffer strs = new StringBuffer();
				for(int i=0;i<leng;i++){
					// Only series records (电视剧 "11", 动漫 "19") have their ids sent; all others keep
					// their stored episode.
					if(colls.get(i).type.equals("11") || colls.get(i).type.equals("19")){
						pos.add(i);
						strs.append(",").append(colls.get(i).cid);
					}
				}
				// Each id is appended with a leading comma, and substring(1) removes the first
				// one: ",12,34" is sent as "12,34".
				if(strs.toString().length()>2){
					SynchronizeBuild sbuild = new SynchronizeBuild(handler);
					Map<String,Object> param = new HashMap<String, Object>();
					param.put("ids", strs.toString().substring(1));
					Request.getInstance().reuqstData(param, 0, null, sbuild);
				}
				
			}else{
				allNone.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
			}
			
			// Built on every resume with the current colls (possibly null), mSelectMap and the
			// current edit state.
			adapter = new HistoryAdapter(inflater, colls, mSelectMap,handler,this);
			adapter.setEdit(isEdit);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		
	}
	
	public void setDeleteCount(int c){
		// Updates the label and text colour selector, then derives the select-all state. Example:
		// with 3 rows, c=3 sets isselectall true, and c=2 sets it false.
		btn_select_delete.setText("删除 (" + c + " )");
		deleteCount = c;
		if(c>0){
			ColorStateList csl = (ColorStateList)getResources().getColorStateList(R.color.btn_select_del_txt_selector);
			btn_select_delete.setTextColor(csl);
		}else{
			ColorStateList csl = (ColorStateList)getResources().getColorStateList(R.color.btn_select_all_txt_selector);
			btn_select_delete.setTextColor(csl);
		}
		if(colls!=null && colls.size()==c){
			isselectall = true;
			btn_select_all.setText("取消全选");
		}else{
			isselectall = false;
			btn_select_all.setText("全选");
		}
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rslt;
		// In edit mode the key only leaves edit mode and is consumed; otherwise it is handled by
		// the superclass.
		if(isEdit){
			isEdit = false;
			edit.setText("编辑");
			bottom.setVisibility(View.GONE);
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
			rslt = true;
		}else {
			rslt = super.onKeyDown(keyCode, event);
		}
		return rslt;
	}
	
	@Override
	public int getPanelID() {
		return 4;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Set<Integer> mSelectMap = null;
	@Override
	public boolean handleMessage(Message msg) {
		// Always returns false.
		switch (msg.what) {
		case 1:
			// Builders also send what 1 on failure, with a String obj; only the adapter's set is taken.
			if(msg.obj instanceof Set){
				mSelectMap = (Set<Integer>) msg.obj;
			}
			break;
		case 64:
		case 65:
			// Only replies with arg1 10001 and a non-null list are applied. Entries are taken in
			// the order of pos; for example, pos {0,2} takes list[0] for row 0 and list[1] for row
			// 2. pos is null after a delete, so a reply that arrives afterwards is dropped.
			if(msg.arg1 == 10001 && msg.obj != null){
				List<String> list = (List<String>) msg.obj;
				if(colls != null && colls.size() > 0 && list != null && list.size() > 0 && pos != null){
					int count = 0;
					for (Integer p : pos) {
						CollectDO cdo = colls.get(p);
						cdo.episode = list.get(count++);
					}
					// Gives the adapter the list with its updated episodes so the rows redraw.
					adapter.setData(colls);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		return false;
	}
}
