/*
 * Builds the "my" screen: a list with a header view, the two most recent play-history rows and a
 * fixed set of setting entries, each of which opens a panel through PanelManage when tapped.
 * onActivityCreated sets up the database helper and the item-click listener once. Each onResume
 * purges incomplete download rows, reloads history, then rebuilds the adapter, so counts and
 * login-dependent targets stay current. onResume and onPause also bracket an analytics page
 * session.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.MyFragmentAdapter;
import com.nornezo.wasuvideoplayer.components.SettingHeaderView;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.MyItemDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MySettingFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "MySettingFragment";


	/**
	 * Replaced with a fresh instance on every onResume; the click listener reads this field at tap
	 * time, so it always sees the latest adapter.
	 */
	MyFragmentAdapter mAdapter;
    /**
     * Created and attached on the first onResume only; later resumes just forward onResume to it.
     */
    SettingHeaderView mHeaderView;

	//UI控件
	@ViewInject(R.id.lvData)
	ListView lvData;
	/**
	 * Set in initDatas, which runs from onActivityCreated; Android calls that before onResume, so
	 * the queries in onResume and getSettingItems see a non-null helper.
	 */
	DbUtils dbUtils = null;

    public static MySettingFragment newInstance(){
        MySettingFragment f = new MySettingFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_setting, null);
		ViewUtils.inject(this, view);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initViews();
		initDatas();
	}
	
	/**
	 * 初始化控件
	 */
	protected void initViews() {
		super.initViews();

	}
	
	/**
	 * 初始化数据
	 */
	protected void initDatas() {
		super.initDatas();

        dbUtils = DataBaseHelper.getInstance(getActivity());
		// Registered once, unlike the adapter, so it must not capture a specific adapter instance.
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The header view takes position 0, so list position n maps to adapter index n -
                // 1; a tap on the header itself opens nothing.
                if (position == 0) return;
                Object item = mAdapter.getItem(position - 1); // the header view occupy a position in the list
                if (item instanceof PlayHistoryDO) {
                    PlayHistoryDO co = (PlayHistoryDO) item;
                    PanelManage.getInstance().PushView(25, AssertUtils.getPlayHistoryBundle(co));
                } else {
                    MyItemDO co = (MyItemDO) item;
                    // Entries with a panel_id of zero or less, such as the trailing unnamed entry,
                    // do nothing when tapped.
                    if (co.panel_id > 0) {
                        PanelManage.getInstance().PushView(co.panel_id, null);
                    }
                }

            }
        });
	}

	@Override
	public void onClick(View v) {
        int id = v.getId();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with onPageEnd in onPause so each visible period is reported as one page session.
		MobclickAgent.onPageStart("MySettingFragment");

        List<PlayHistoryDO> histories = null;
        try {
            // Removes DownloadingDO rows whose cid is SQL NULL or an empty string before the list
            // is rebuilt.
            dbUtils.delete(DownloadingDO.class, WhereBuilder.b("cid", "is", "NULL").or("cid", "=", ""));
            // Passing true to orderBy sorts descending in xUtils, so this fetches the two newest
            // rows by date_time. If either query throws, histories stays null and null is handed
            // to the adapter.
            histories = dbUtils.findAll(Selector.from(PlayHistoryDO.class).orderBy("date_time", true).limit(2));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (mHeaderView == null) {
            mHeaderView = new SettingHeaderView(getActivity());
            lvData.addHeaderView(mHeaderView);
        } else {
            mHeaderView.onResume();
        }

        // Rebuilt on each resume so the history count and the login-dependent panel ids reflect
        // the current state.
        mAdapter = new MyFragmentAdapter(getActivity(), histories, getSettingItems());
        lvData.setAdapter(mAdapter);
	}

    /**
     * Returns the rows in display order. isTop and isBottom mark the first and last entry of each
     * visual group, and a single-entry group sets both.
     */
    private List<MyItemDO> getSettingItems() {
        List<MyItemDO> items = new ArrayList<MyItemDO>();

        MyItemDO item = new MyItemDO();
        item.name = "最近在看";
        item.icon_resource_id = R.drawable.setting_play_item_icon;
        long historyCount = 0;
        try {
            historyCount = dbUtils.count(PlayHistoryDO.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        item.desc = "共" + historyCount + "个播放记录";
        item.panel_id = 23;
        item.isTop = true;
        // With a count of 3, desc reads "共3个播放记录" and hasChild is set. With 0, the entry closes
        // its own group through isBottom instead.
        if (historyCount > 0)
            item.hasChild = true;
        else
            item.isBottom = true;

        items.add(item);

        item = new MyItemDO();
        item.name = "加入会员";
        item.icon_resource_id = R.drawable.setting_user_item_icon;
        String userId = SharedPreferencesUtils.getInstance().get("USERID");
        // A stored USERID of "0" counts as no user, the same as empty or missing, and routes to
        // panel 30.
        if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
            item.panel_id = 35;
        } else {
            item.panel_id = 30;
        }

        item.isTop = true;
        items.add(item);
        item = new MyItemDO();
        item.name = "会员卡激活";
        item.icon_resource_id = R.drawable.setting_activity_item_icon;
        // Uses Tools.isLogin rather than the USERID check above, so the two entries can pick
        // different panels in the same pass.
        if (Tools.isLogin()) {
            item.panel_id = 36;
        } else {
            item.panel_id = 30;
        }
        item.isBottom = true;
        items.add(item);

        MyItemDO item1 = new MyItemDO();
        item1.name = "个人设置";
        item1.icon_resource_id = R.drawable.setting_setting_item_icon;
        item1.panel_id = 26;
        item1.isTop = true;
        items.add(item1);
        item1 = new MyItemDO();
        item1.name = "用户反馈";
        item1.icon_resource_id = R.drawable.setting_feedback_item_icon;
        item1.panel_id = 34;
        item1.isBottom = true;
        items.add(item1);

        item1 = new MyItemDO();
        item1.name = "商务合作";
        item1.isTop = true;
        item1.icon_resource_id = R.drawable.setting_con_item_icon;
        item1.panel_id = 27;
        item1.isBottom = true;
        items.add(item1);

        // Trailing entry with an empty name and no panel_id set; it only opens a final group.
        item = new MyItemDO();
        item.name = "";
        item.isTop = true;
        items.add(item);

        return items;
    }

    @Override
	public void onPause() {
		super.onPause();
		
		// Closes the page session opened in onResume.
		MobclickAgent.onPageEnd("MySettingFragment");
	}
}
