/*
 * Shows a grid of search results that arrive in the launching intent's extras as one all-results
 * list plus four per-category lists, and lets the user switch between them with five filter
 * buttons. onCreate reads the lists, hides each category button whose list is absent or empty, and
 * builds one SearchMoreAdapter over the all-results list. onClick swaps that same adapter's data
 * and type tag. The grid's item listener reads the tag back to pick which list the clicked
 * position indexes and which category bundle to build. Navigation goes through the PanelManage
 * singleton: item clicks push panel 25 with that bundle, and the back button pops the current
 * panel.
 */
package com.nornezo.wasuvideoplayer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.wasuvideoplayer.adapter.SearchMoreAdapter;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

import java.util.List;

@ContentView(R.layout.search_more)
public class SearchMoreActivity extends RootActivity implements View.OnClickListener{
	private LayoutInflater inflater;
	@ViewInject(R.id.btn_back)private Button btn_back;
	@ViewInject(R.id.tv_top_name)
	private TextView topName;
	
	@ViewInject(R.id.grid_search_more)
	private GridView searchGridview;
	@ViewInject(R.id.search_more_filter1) private Button filter1;
	@ViewInject(R.id.search_more_filter2) private Button filter2;
	@ViewInject(R.id.search_more_filter3) private Button filter3;
	@ViewInject(R.id.search_more_filter4) private Button filter4;
	@ViewInject(R.id.search_more_filter5) private Button filter5;
	private SearchMoreAdapter adapter=null;
	
	/**
	 * These are filled only from the intent extras. Each stays null when the extras bundle is
	 * missing or lacks its key. The click handlers index into whichever list matches the adapter's
	 * current type tag.
	 */
	List<ListAmuseDO> topAllList=null,cartoonList=null,tvList=null,filmList=null,varietyList=null;
	/**
	 * All five filter buttons share these params, so they split the screen width evenly; for
	 * example, a 1080-pixel screen gives each button 216 pixels. The width is read when the
	 * activity object is constructed, so Constants.screen_width must already hold it by then.
	 */
	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Constants.screen_width/5, LinearLayout.LayoutParams.MATCH_PARENT);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before ViewUtils.inject, because a window feature has to be requested
		// before the annotated layout becomes the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		
		inflater = LayoutInflater.from(this);
		filter1.setLayoutParams(params);
		filter2.setLayoutParams(params);
		filter3.setLayoutParams(params);
		filter4.setLayoutParams(params);
		filter5.setLayoutParams(params);
		StatisticsTools.sendPgy(this);
			
		Bundle bd=this.getIntent().getExtras();
		if(bd!=null){
		topAllList=(List<ListAmuseDO>) bd.getSerializable("topList");
		cartoonList=(List<ListAmuseDO>) bd.getSerializable("cartoonList");
		tvList=(List<ListAmuseDO>) bd.getSerializable("tvList");
		filmList=(List<ListAmuseDO>) bd.getSerializable("filmList");
		varietyList=(List<ListAmuseDO>) bd.getSerializable("varietyList");
		// Only the four category buttons are hidden when their list is null or empty; the
		// all-results button always stays visible.
		if(tvList==null||tvList.size()==0)
			filter2.setVisibility(View.GONE);
		if(filmList==null||filmList.size()==0)
			filter3.setVisibility(View.GONE);
		if(cartoonList==null||cartoonList.size()==0)
			filter4.setVisibility(View.GONE);
		if(varietyList==null||varietyList.size()==0)
			filter5.setVisibility(View.GONE);
		// The adapter and the item listener exist only when the all-results list has entries.
		// Otherwise adapter stays null, and the filter buttons change only their backgrounds.
		if(topAllList!=null&&topAllList.size()>0){
			adapter=new SearchMoreAdapter(inflater, topAllList, "all");
			searchGridview.setAdapter(adapter);
			searchGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bd = new Bundle();
					// The adapter's type tag starts as "all" and is changed by onClick. It decides
					// which list the clicked position refers to, so the tags tested here must
					// match the ones passed to setData.
					if(adapter.getType().equals("all")){
						ListAmuseDO obj = topAllList.get(position);
						// 资产url
						bd.putString("url", obj.info);
						// 资产详情
						bd.putSerializable("DETAIL", obj.changeToAssetItem());

						// In the all-results list, each entry carries its own type. An entry whose
						// type is null or matches no branch still sends url and DETAIL, but no
						// DATA category.
						if (obj.type != null) {
							if (obj.type.equals("tv")) {
								bd.putSerializable("DATA",
										Constants.getCategory("电视剧", null, null));

							} else if (obj.type.equals("film")) {
								bd.putSerializable("DATA",
										Constants.getCategory("电影", null, null));

							} else if (obj.type.equals("cartoon")) {
								bd.putSerializable("DATA",
										Constants.getCategory("动漫", null, null));

							} else if (obj.type.equals("art")) {
								// Variety entries also pass a name and a picture, just like the
								// per-category variety branch below.
								bd.putString("name", obj.name);
								bd.putString("pic", obj.pic);

								bd.putSerializable("DATA",
										Constants.getCategory("综艺", null, null));

							} else if (obj.type.equals("URL_LIVE_LIST")||obj.type.equals("live")) {
								// Live entries pass their info value a second time, under the key
								// liveurl.
								bd.putString("liveurl",obj.info);
								bd.putSerializable("DATA",
										Constants.getCategory("直播", null, null));
							}
						}
					}else if(adapter.getType().equals("tv")){
						bd.putSerializable("DATA", Constants.getCategory("电视剧", null, null));
						bd.putSerializable("DETAIL", tvList.get(position).changeToAssetItem());
						bd.putString("url", tvList.get(position).info);
					}else if(adapter.getType().equals("film")){
						bd.putSerializable("DATA", Constants.getCategory("电影", null, null));
						bd.putSerializable("DETAIL", filmList.get(position).changeToAssetItem());
						bd.putString("url", filmList.get(position).info);
					}else if(adapter.getType().equals("cartoon")){
						bd.putSerializable("DATA", Constants.getCategory("动漫", null, null));

						bd.putString("url", cartoonList.get(position).info);
						bd.putSerializable("DETAIL", cartoonList.get(position).changeToAssetItem());
					}else if(adapter.getType().equals("art")){
						bd.putString("url", varietyList.get(position).info);
						bd.putString("name", varietyList.get(position).name);
						bd.putString("pic", varietyList.get(position).pic);

						bd.putSerializable("DATA", Constants.getCategory("综艺", null, null));
						bd.putSerializable("DETAIL", varietyList.get(position).changeToAssetItem());
					}
					// Every branch ends here, and the bundle is pushed as panel 25 whether or not
					// a DATA category was set.
					PanelManage.getInstance().PushView(25,bd);
				}
			});
		}
		}
		

		topName.setText("更多");
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back pops the current panel through PanelManage, passing null.
				PanelManage.getInstance().PopView(null);
			}
		});
		
		filter1.setOnClickListener(this);
		filter2.setOnClickListener(this);
		filter3.setOnClickListener(this);
		filter4.setOnClickListener(this);
		filter5.setOnClickListener(this);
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
		// This activity reports itself to the panel mechanism as panel 17.
		return 17;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each case rebinds the shared adapter to one list with its type tag and highlights only
		// the pressed button. For example, pressing filter3 loads filmList under "film", so a
		// later grid click at position 2 reads filmList.get(2).
		switch (v.getId()) {
		case R.id.search_more_filter1:
			if(adapter!=null){
				adapter.setData(topAllList, "all");
				adapter.notifyDataSetChanged();
			}
				filter1.setBackgroundResource(R.drawable.detail_select_bg);
				filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
			break;
		case R.id.search_more_filter2:
			if(adapter!=null){
				adapter.setData(tvList, "tv");
				adapter.notifyDataSetChanged();
			}
				filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter2.setBackgroundResource(R.drawable.detail_select_bg);
				filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
			break;
		case R.id.search_more_filter3:
			if(adapter!=null){
				adapter.setData(filmList, "film");
				adapter.notifyDataSetChanged();
			}
				filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter3.setBackgroundResource(R.drawable.detail_select_bg);
				filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
			break;
		case R.id.search_more_filter4:
			if(adapter!=null){
				adapter.setData(cartoonList, "cartoon");
				adapter.notifyDataSetChanged();
			}
				filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter4.setBackgroundResource(R.drawable.detail_select_bg);
				filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
			break;
		case R.id.search_more_filter5:
			if(adapter!=null){
				adapter.setData(varietyList, "art");
				adapter.notifyDataSetChanged();
			}
				filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter5.setBackgroundResource(R.drawable.detail_select_bg);
			break;

		default:
			break;
		}
	}

}
