/*
 * Shows the play-history list as a panel with an edit mode for deleting entries. onResume reloads
 * every PlayHistoryDO row from the xUtils database, newest first, and builds a fresh adapter.
 * Outside edit mode, tapping a row pushes panel 25 with that record's bundle; the edit button
 * toggles edit mode together with the bottom bar. In edit mode, select-all and delete work on the
 * adapter's selected positions, while setDeleteCount keeps the count, the delete label and the
 * select-all state in step. SELECT_MAP messages on the Handler store a selection set in
 * mSelectMap, and the next adapter built in onResume receives it.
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
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.wasuvideoplayer.adapter.PlayHistoryAdapter;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 
 * 播放记录的具体实现
 */
@ContentView(R.layout.activity_play_history)
public class PlayHistoryActivity extends RootActivity implements Callback{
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
	
	@ViewInject(R.id.btn_select_all)
	private Button btn_select_all = null;
	@ViewInject(R.id.btn_select_delete)
	private Button btn_select_delete = null;
	@ViewInject(R.id.all_none)
	private LinearLayout allNone = null;
	@ViewInject(R.id.local_more_bottom)
	private LinearLayout bottom = null;
	
	/**
	 * True when every row counts as selected; the select-all button flips it and setDeleteCount
	 * recomputes it from the count.
	 */
	private boolean isselectall = false;
	/**
	 * 播放记录适配器
	 */
	private PlayHistoryAdapter adapter = null;
	/**
	 * 是否为编辑状态
	 */
	private boolean isEdit = false;
	/**
	 * 播放记录的数据库操作对象
	 */
	private DbUtils dbUtils = null;
	/**
	 * 播放记录的数据列表
	 */
	List<PlayHistoryDO> historys = null;
	
	/**
	 * Number of selected rows; delete does nothing while it is 0, and only setDeleteCount assigns
	 * it.
	 */
	private int deleteCount = 0;
	
	/**
	 * Created in onCreate, before onResume passes it to each new adapter.
	 */
	private Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		dbUtils = DataBaseHelper.getInstance(this);
		inflater = LayoutInflater.from(this);
		handler = new Handler(this);
		// listView的点击事件：非编辑状态下打开播放页
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!isEdit) {
					// position indexes historys directly; this holds because the adapter is built
					// from that list in onResume and given the same list object after a delete.
					PanelManage.getInstance().PushView(25, AssertUtils.getPlayHistoryBundle(historys.get(position)));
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
				// Both branches update the label, the bottom bar and the adapter together so the
				// list redraws in the new mode.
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
					// setDeleteCount then recomputes isselectall and the label from the count;
					// with a non-empty list, 0 leaves them false and "全选".
					setDeleteCount(0);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
				}else{
					isselectall = true;
					btn_select_all.setText("取消全选");
					// When adapter.getCount() equals historys.size(), setDeleteCount keeps
					// select-all on; 5 rows give the label "删除 (5 )".
					setDeleteCount(adapter.getCount());
					adapter.selectAll();
					adapter.notifyDataSetChanged();
				}
			}
		});
		btn_select_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing before onResume has loaded a list or while no row is selected.
				if(historys != null && deleteCount > 0){
					// The selection holds row positions in historys, so the loop walks by index:
					// unselected rows are kept in temp, and selected rows are deleted from the
					// database. A failed delete is only logged, and that row still leaves the
					// list.
					Set<Integer> map = adapter.getSelected();
					int len = historys.size();
					List<PlayHistoryDO> temp = new ArrayList<PlayHistoryDO>();
					for(int i=0;i<len;i++){
						PlayHistoryDO his = historys.get(i);
						if(!map.contains(i)){
							temp.add(his);
						}else {
							try {
								dbUtils.delete(his);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					// Selection is cleared, and historys becomes the kept rows, so later clicks
					// index the new list.
					setDeleteCount(0);
					historys = temp;
					// historys is temp here and so never null; the bottom bar stays visible while
					// rows remain because isEdit is still true.
					if(historys != null && historys.size() > 0){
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
					// The adapter gets the same list object as historys, so positions in both
					// refer to the same rows.
					adapter.setData(temp);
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
		// On DbException historys keeps its previous value, which is null on the first resume; the
		// checks below treat null like an empty list.
		try {
			// 最近播放的排在前面
			historys = dbUtils.findAll(Selector.from(PlayHistoryDO.class).orderBy("date_time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}

		if(historys != null && historys.size() > 0) {
			allNone.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
		}else{
			allNone.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
		}

		// A new adapter on every resume shows fresh rows in the current edit mode; mSelectMap is
		// null until a SELECT_MAP message arrives.
		adapter = new PlayHistoryAdapter(inflater, historys, mSelectMap, handler, this);
		adapter.setEdit(isEdit);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Single place that sets the selection count: it updates the delete label and colour and
	 * derives the select-all state. With 3 rows, c=3 gives "删除 (3 )", the delete colour and
	 * "取消全选"; c=1 keeps the delete colour but shows "全选"; c=0 switches to the plain colour.
	 */
	public void setDeleteCount(int c){
		btn_select_delete.setText("删除 (" + c + " )");
		deleteCount = c;
		if(c>0){
			ColorStateList csl = (ColorStateList)getResources().getColorStateList(R.color.btn_select_del_txt_selector);
			btn_select_delete.setTextColor(csl);
		}else{
			ColorStateList csl = (ColorStateList)getResources().getColorStateList(R.color.btn_select_all_txt_selector);
			btn_select_delete.setTextColor(csl);
		}
		// Because the state comes from comparing the count with the list size, any caller whose
		// count equals the size switches the button to "取消全选", not only the select-all button.
		if(historys!=null && historys.size()==c){
			isselectall = true;
			btn_select_all.setText("取消全选");
		}else{
			isselectall = false;
			btn_select_all.setText("全选");
		}
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// False hands keys back to RootActivity's onKeyDown, which the override below reaches
		// through super.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rslt;
		// 编辑状态下按键只退出编辑，不关闭面板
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
		return 23;
	}

	/**
	 * Selection set last received through SELECT_MAP; passed to each adapter built in onResume.
	 */
	private Set<Integer> mSelectMap = null;
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PlayHistoryAdapter.SELECT_MAP:
			// A null obj leaves the previous set in place.
			if(msg.obj != null){
				mSelectMap = (Set<Integer>) msg.obj;
			}
			break;
		}
		return false;
	}
}
