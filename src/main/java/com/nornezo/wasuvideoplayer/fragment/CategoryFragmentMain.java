/*
 * Shows the top-level category grid and turns taps into panel navigation. onCreateView inflates
 * the layout and binds the annotated views. It then wires three entry points: the search icon,
 * each grid cell and the history icon. Each one records an analytics event and then pushes a
 * numbered panel through the PanelManage singleton. onActivityCreated refreshes online
 * configuration and starts an AppDownload, while onResume and onPause bracket the page for
 * page-level analytics.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.CategoryMainAdapter;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AppDownload;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

import java.util.List;

public class CategoryFragmentMain  extends BaseFragment implements Handler.Callback {
	private static final String TAG = "CategoryFragmentMain";
	@ViewInject(R.id.grid_main)
	private GridView gridView = null;
	private CategoryMainAdapter adapter = null;
	private List<CategoryDO> list = null;
	
	@ViewInject(R.id.top_history)
	private ImageView topHistory = null;
	
	@ViewInject(R.id.top_search)
	private ImageView topSearch = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.category_main, null);
		// Fills the @ViewInject fields from this view; it has to run before the listener setup
		// below, which dereferences gridView, topSearch and topHistory.
		ViewUtils.inject(this, view); 
		
		
		topSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsTools.onEvent(MyApplication.context, "Leixing-sousuo");	
				PanelManage.getInstance().PushView(16, null);
			}
		});
		
		// The adapter reads the shared Constants.categoryMainList, so grid positions index that
		// list and the click handler maps them back through adapter.getItem.
		adapter = new CategoryMainAdapter(inflater, Constants.categoryMainList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bd = new Bundle();
								
				CategoryDO categoryData = (CategoryDO)adapter.getItem(position);
				// The chosen CategoryDO goes to panel 29 as a serializable under the key
				// "CATEGORY"; its statisticName is appended to the event name so each category
				// gets its own counter.
				bd.putSerializable("CATEGORY", categoryData);
				
				StatisticsTools.onEvent(MyApplication.context, "PV-fenlei-"+categoryData.statisticName);
				PanelManage.getInstance().PushView(29, bd);
			}
		});
		
		topHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsTools.onEvent(MyApplication.context, "Bofanglishi");	
				PanelManage.getInstance().PushView(23, null);
			}
		});
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.initViews();
		// 在线参数更新
	    OnlineConfigAgent.getInstance().updateOnlineConfig(MyApplication.context);
	    new AppDownload(getActivity());
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false reports every message as unhandled.
		return false;
	}
	
	
	
	@Override
	public void onResume()
	{
	  super.onResume();
	  // Paired with onPageEnd in onPause under the same page name, so the analytics page span
	  // covers the time the fragment is resumed.
	  MobclickAgent.onPageStart("CategoryFragmentMain");
	   
	}

	@Override
	public void onPause()
	{
	  super.onPause();
	  MobclickAgent.onPageEnd("CategoryFragmentMain");
	}
}
