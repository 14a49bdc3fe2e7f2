/*
 * Shows the channels of one live category as either a grid or a list, and opens a detail panel
 * when a channel is tapped. newInstance packs the key, the category and the starting mode into the
 * fragment's arguments. onCreateView reads them back and turns the category's map into a list.
 * That one list is handed to both a grid adapter and a list adapter. Switching mode through
 * refleshList only swaps which view is visible, so both views stay filled and the pager parent can
 * switch every page at once.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.LiveListItem;
import com.nornezo.sdk.models.item.LiveTypeItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.LiveItemAdapter;
import com.nornezo.wasuvideoplayer.adapter.LiveListItemAdapter;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LiveListFragment extends Fragment {

    private static final String TAG = "LiveListFragment";
    GridView mGridSeries;
    ListView lvData;
    View mEmptyView;
    String mKey;
    LiveTypeItem mData;
    /**
     * Holds the last list passed to setData, so initData can install it again if setData ran
     * before the views existed.
     */
    List<LiveListItem> mDatasList;
    LiveItemAdapter mGridAdapter;
    LiveListItemAdapter mListAdapter;
    /**
     * Selects which view is shown, with false meaning list. The ISGRID argument overwrites it, and
     * so does each refleshList call.
     */
    boolean isGrid = false;

    /**
     * The keys KEY, DATA and ISGRID must match the ones onCreateView reads back.
     */
    public static LiveListFragment newInstance(String key, LiveTypeItem data, boolean isGrid) {
        LiveListFragment fragment = new LiveListFragment();

        Bundle args = new Bundle();
        args.putString("KEY", key);
        args.putSerializable("DATA", data);
        args.putBoolean("ISGRID", isGrid);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        // With no container nothing is inflated and null is returned. Views, arguments and
        // listeners then all stay unset, and setData and refleshList skip the null views.
        if (container != null) {
            view = inflater.inflate(
                    R.layout.fragment_live_list, null);

            mGridSeries = (GridView) view.findViewById(R.id.grid_series);
            lvData = (ListView) view.findViewById(R.id.lvData);
            mEmptyView = view.findViewById(R.id.empty_view);
            // Each key is read only if present, so a missing ISGRID leaves the list mode (false)
            // in place.
            if (getArguments() != null) {

                if (getArguments().containsKey("KEY")) {
                    mKey = getArguments().getString("KEY");
                }
                if (getArguments().containsKey("DATA")) {
                    mData = (LiveTypeItem) getArguments().getSerializable("DATA");
                }
                if (getArguments().containsKey("ISGRID")) {
                    isGrid = getArguments().getBoolean("ISGRID");
                }
            }

            // Views must be bound first, because initData sets their empty view and adapters and
            // initEvent attaches listeners to them.
            initData();
            initEvent();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The mode is applied here, once the views exist, so the isGrid value from the arguments
        // picks the starting view.
        refleshList(isGrid);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LiveListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LiveListFragment");
    }

    private void initData() {
        // Both views share one empty view, so it appears in whichever mode is active when that
        // view's adapter is empty.
        mGridSeries.setEmptyView(mEmptyView);
        lvData.setEmptyView(mEmptyView);

        if (mData != null) {
            // Only the map's values are kept, in the map's own iteration order, and the keys are
            // dropped. For example, a map iterating a→X then b→Y gives the list [X, Y].
            Map<String, LiveListItem> map = mData.data;
            Iterator<Map.Entry<String, LiveListItem>> entriesdata = map.entrySet().iterator();
            List<LiveListItem> datas = new ArrayList<>();

            while (entriesdata.hasNext()) {
                Map.Entry<String, LiveListItem> entrydata = entriesdata.next();
                String key = entrydata.getKey();
                LiveListItem liveListItem = entrydata.getValue();
                datas.add(liveListItem);
            }
            setData(datas);
        } else if (mDatasList != null) {
            setData(mDatasList);
        }
    }

    /**
     * This may be called before the view exists: the list is saved and the null views are skipped,
     * so initData installs it later. Each call builds two new adapters over the same list.
     */
    public void setData(List<LiveListItem> datas) {
        mDatasList = datas;
        mGridAdapter = new LiveItemAdapter(getActivity(), datas);
        if(mGridSeries != null){
            mGridSeries.setAdapter(mGridAdapter);
        }

        mListAdapter = new LiveListItemAdapter(getActivity(), datas);
        if(lvData != null){
            lvData.setAdapter(mListAdapter);
        }
    }

    /**
     * Only toggles visibility. The flag is stored even when the views are null, so a page without
     * a view still keeps the mode for onActivityCreated.
     */
    public void refleshList(boolean isGrid){
        if(isGrid){
            if(mGridSeries != null){
                mGridSeries.setVisibility(View.VISIBLE);
            }
            if(lvData != null){
                lvData.setVisibility(View.GONE);
            }
        }else{
            if(mGridSeries != null) {
                mGridSeries.setVisibility(View.GONE);
            }
            if(lvData != null){
                lvData.setVisibility(View.VISIBLE);
            }
        }

        this.isGrid = isGrid;
    }

    private void initEvent() {

        // Both listeners build the same Bundle from the tapped item: its info field goes in as
        // url, a category from Constants.getCategory as DATA, and the item itself as DETAIL. The
        // Bundle is then pushed through PanelManage.
        mGridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
                StatisticsTools.onEvent(MyApplication.context, "VV-fenlei-weidianying");

                Bundle bd = new Bundle();
                // The position indexes the grid adapter, which wraps the same list as the list
                // adapter.
                bd.putString("url", ((AssetItem) mGridAdapter.getItem(position)).info);
                bd.putSerializable("DATA", Constants.getCategory("直播", null, null));
                bd.putSerializable("DETAIL", (AssetItem) mGridAdapter.getItem(position));
                PanelManage.getInstance().PushView(25, bd);
            }
        });
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                StatisticsTools.onEvent(MyApplication.context, "VV-fenlei-weidianying");

                Bundle bd = new Bundle();
                bd.putString("url", ((AssetItem) mListAdapter.getItem(position)).info);
                bd.putSerializable("DATA", Constants.getCategory("直播", null, null));
                bd.putSerializable("DETAIL", (AssetItem) mListAdapter.getItem(position));
                PanelManage.getInstance().PushView(25, bd);
            }
        });

    }
}
