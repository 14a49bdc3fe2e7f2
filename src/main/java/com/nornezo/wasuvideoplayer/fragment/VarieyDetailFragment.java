/*
 * Builds a detail page for one variety programme as a three-page ViewPager: a description page, an
 * episode list split into pages with a button strip to switch between them, and a grid of related
 * videos. Arguments stored by newInstance are read in onActivityCreated, and then initViews,
 * initEvents and initDatas run in that order. initDatas hands the stored data to setData with a
 * type code that picks the target page. mSonList, mSelectId, mVarietyAdapter and mRelatedAdapter
 * are shared by the episode list, nextRelated, the HTTP handler for related videos and the
 * native-ad callbacks. Episode choices are reported through the inherited mListener, and native
 * ads are inserted as extra rows into both adapters.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.AmuseRelatedAdapter;
import com.nornezo.wasuvideoplayer.adapter.DetailViewPagerAdapter;
import com.nornezo.wasuvideoplayer.adapter.VarietyListAdapter;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.model.SonListDO;
import com.nornezo.wasuvideoplayer.model.SonObjectListDO;
import com.nornezo.wasuvideoplayer.model.VarietyDO;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 综艺详情页
 */
public class VarieyDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the page name in the Umeng start/end calls in onResume and onPause, so both calls
     * report the same page.
     */
    private static final String TAG = "VarieyDetailFragment";

    /**
     * Kept from onCreateView and used in initViews to inflate the description page; the episode
     * and related pages use the activity-based inflater field instead.
     */
    LayoutInflater mInflater;
    LinearLayout detailFilter = null;
    ViewPager detailVP = null;
    Button detail_filter1 = null;
    Button detail_filter2 = null;
    Button detail_filter3 = null;
    /**
     * Filled in initViews in a fixed order: description at index 0, episodes at 1, related at 2.
     * The filter buttons in onClick and the branches in onPageSelected rely on these same indices.
     */
    List<View> mViewList = null;     // viewpager list

    String cid;

    /**
     * Details shown on the description page; it comes from the DETAIL argument or from a later
     * setData call with type 3.
     */
    private VarietyDO mData = null;
    private LayoutInflater inflater = null;
    private LinearLayout series_detail_episode_range = null;
    private ListView listview = null;                       // 选集
    private int count = 0;
    private String[] epis = null;                           //集数
    private int episodes = 0;
    private int selectedPos = 0;
    private ImageView episodeLeft = null;
    private RelativeLayout.LayoutParams LeftParams = null;
    private GridView gvFilmDetailRelated = null;

    AmuseRelatedAdapter mRelatedAdapter;
    VarietyListAdapter mVarietyAdapter;
    /**
     * Outer index is a page of episodes, with one strip button per page; the inner list holds that
     * page's items. Each item supplies id, info and, from a page's first item, the ym label.
     */
    List<List<SonListDO>> mSonList = null;

    TextView tvFilmName, tvFilmDirector, tvFilmActor, tvFilmArea, tvFilmPlayweek, tvFilmHits, tvFilmDesc, tv_empty_msg, tv_empty_title;

    /**
     * Index of the strip button clicked most recently, taken from that button's tag.
     */
    int tag = 0;
    HorizontalScrollView scroll_view;

    /**
     * Becomes true the first time the related page is selected, so that page's ads are requested
     * only once per fragment instance.
     */
    private boolean isLoadAd = false;

    /**
     * Puts only the values that are non-null or non-empty into the arguments, so the containsKey
     * checks in onActivityCreated decide what is restored; DATA is always put, even when c is
     * null. Every object must be Serializable because it travels in the Bundle.
     */
    public static VarieyDetailFragment newInstance(CategoryDO c, AssetItem detailData, VarietyDO obj, SonObjectListDO objList,
                                                   String selectedId) {
        VarieyDetailFragment newFragment = new VarieyDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", c);
        if (obj != null) {
            bundle.putSerializable("DETAIL", obj);
        }
        if (objList != null) {
            bundle.putSerializable("DETAILLIST", objList);
        }
        if (!TextUtils.isEmpty(selectedId)) {
            bundle.putString("SID", selectedId);
        }
        if (detailData != null) {
            bundle.putSerializable("ITEM", detailData);
        }

        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * Inflates with a null parent; the fragment manager attaches the returned view. The inflater
     * is saved for initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_film_detail, null);
        mInflater = inflater;
        return view;
    }

    /**
     * Restores the arguments before the init calls because initViews uses getView(), which exists
     * only after onCreateView. initEvents and initDatas depend on the views that initViews finds,
     * so the three calls must stay in this order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 获取影院类型
        if (getArguments() != null) {
            if (getArguments().containsKey("DATA")) {
                mCategoryType = (CategoryDO) getArguments().getSerializable("DATA");
            }
            if (getArguments().containsKey("DETAIL")) {
                mData = (VarietyDO) getArguments().getSerializable("DETAIL");
            }
            if (getArguments().containsKey("DETAILLIST")) {
                // If the list object holds null datas, mSonList stays null and initDatas skips the
                // episode list and its ads.
                SonObjectListDO listData = (SonObjectListDO) getArguments().getSerializable("DETAILLIST");
                mSonList = listData.datas;
            }
            if (getArguments().containsKey("ITEM")) {
                mAssetData = (AssetItem) getArguments().getSerializable("ITEM");
            }
            if (getArguments().containsKey("SID")) {
                mSelectId = getArguments().getString("SID");
            }
        }
        initViews();
        initEvents();
        initDatas();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); //统计页面
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finds the filter buttons and the pager in the fragment layout, inflates the three page
     * views, and wires the related grid's empty view. setData drops its work while these views are
     * still null, so it has no effect before this method runs.
     */
    @Override
    protected void initViews() {
        super.initViews();

        inflater = LayoutInflater.from(getActivity());
        detail_filter1 = (Button) getView().findViewById(R.id.detail_filter1);
        detail_filter2 = (Button) getView().findViewById(R.id.detail_filter2);
        detail_filter3 = (Button) getView().findViewById(R.id.detail_filter3);
        detailFilter = (LinearLayout) getView().findViewById(R.id.detail_filter);
        detailVP = (ViewPager) getView().findViewById(R.id.detail_vp);

        View descView = mInflater.inflate(R.layout.amuse_detail_desc, null);
        tvFilmName = (TextView) descView.findViewById(R.id.amuse_detail_filmname);
        tvFilmDirector = (TextView) descView.findViewById(R.id.amuse_detail_filmdirector);
        tvFilmActor = (TextView) descView.findViewById(R.id.amuse_detail_filmactor);
        tvFilmArea = (TextView) descView.findViewById(R.id.amuse_detail_filmarea);
        tvFilmPlayweek = (TextView) descView.findViewById(R.id.amuse_detail_filmplayweek);
        tvFilmHits = (TextView) descView.findViewById(R.id.amuse_detail_filmhits);
        tvFilmDesc = (TextView) descView.findViewById(R.id.amuse_detail_filmdesc);

        View relatedView = inflater.inflate(R.layout.amuse_detail_related, null);
        View episodeView = inflater.inflate(R.layout.amuse_detail_episodes, null);
        series_detail_episode_range = (LinearLayout) episodeView.findViewById(R.id.series_detail_episode_range);
        listview = (ListView) episodeView.findViewById(R.id.listview_detail_amuse);
        scroll_view = (HorizontalScrollView) episodeView.findViewById(R.id.scroll_view);
        gvFilmDetailRelated = (GridView) relatedView.findViewById(R.id.amuse_detail_related_gridview);
        LinearLayout empty_view = (LinearLayout) relatedView.findViewById(R.id.empty_view);
        tv_empty_title = (TextView) relatedView.findViewById(R.id.tv_empty_title);
        tv_empty_msg = (TextView) relatedView.findViewById(R.id.tv_empty_msg);
        // The grid shows empty_view whenever its adapter has no items, for example before the
        // related request returns; setData fills that view's texts.
        gvFilmDetailRelated.setEmptyView(empty_view);

        mViewList = new ArrayList<View>();
        mViewList.add(descView);
        mViewList.add(episodeView);
        mViewList.add(relatedView);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
    }

    /**
     * Installs the three views in the pager and opens the episode page, index 1. It then replays
     * the restored data through setData: type 3 for the description and type 4 for the episodes.
     */
    @Override
    protected void initDatas() {
        super.initDatas();

        detailVP.setAdapter(new DetailViewPagerAdapter(mViewList));
        detailVP.setCurrentItem(1);

        if (mData != null) {
            setData(mData, "", 3);
        }
        if (mSonList != null) {
            // An empty cid is passed, so setData keeps the mSelectId restored from the SID
            // argument instead of overriding it.
            setData(mSonList, "", 4);

            // Loaded only after setData type 4 has built mVarietyAdapter, because the callbacks
            // for these two ad slots write into that adapter without checking it for null.
            loadAdsJuji();
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        detail_filter1.setOnClickListener(this);
        detail_filter2.setOnClickListener(this);
        detail_filter3.setOnClickListener(this);

        // Swipes and button clicks both end up here, so the button highlighting lives in this
        // single listener.
        detailVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Gives the button for the selected index the selected background and text colour, and
            // gives the other two the unselected ones. Any index other than 0, 1 or 2 changes
            // nothing.
            @Override
            public void onPageSelected(int index) {
                if (index == 0) {
                    detail_filter1.setTextColor(getResources().getColor(R.color.tab_text_off));
                    detail_filter2.setTextColor(getResources().getColor(R.color.text_series));
                    detail_filter3.setTextColor(getResources().getColor(R.color.text_series));
                    detail_filter1.setBackgroundResource(R.drawable.detail_select_bg);
                    detail_filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
                    detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
                } else if (index == 1) {
                    detail_filter1.setTextColor(getResources().getColor(R.color.text_series));
                    detail_filter2.setTextColor(getResources().getColor(R.color.tab_text_off));
                    detail_filter3.setTextColor(getResources().getColor(R.color.text_series));
                    detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
                    detail_filter2.setBackgroundResource(R.drawable.detail_select_bg);
                    detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
                } else if (index == 2) {
                    detail_filter1.setTextColor(getResources().getColor(R.color.text_series));
                    detail_filter2.setTextColor(getResources().getColor(R.color.text_series));
                    detail_filter3.setTextColor(getResources().getColor(R.color.tab_text_off));
                    detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
                    detail_filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
                    detail_filter3.setBackgroundResource(R.drawable.detail_select_bg);

                    // The related ads are inserted into mRelatedAdapter, so they are requested
                    // only when the user first reaches the related page.
                    if (!isLoadAd) {
                        loadAds();
                        isLoadAd = true;
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // 获取下一个相关视频
    @Override
    public boolean nextRelated(String videoId) {
        // Finds videoId in mSonList and moves to the next item on the same page, or to the first
        // item of the next page. Example with page sizes [3, 2]: the id at (0, 2) gives itemIndex
        // 3, which is not below 3, so the result is (1, 0). The id at (1, 1) has no following
        // page, so the method returns false and the listener is not called. An empty videoId also
        // returns false.
        boolean ret = false;
        mSelectId = videoId;

        SonListDO nextSonItem = null;
        if (!TextUtils.isEmpty(mSelectId)) {
            for (int i = 0; i < mSonList.size(); i++) {
                for (int j = 0; j < mSonList.get(i).size(); j++) {
                    if (mSelectId.equals(mSonList.get(i).get(j).id)) {
                        int ymPostion = i;
                        int itemIndex = j;

                        itemIndex++;
                        if (mSonList.get(i).size() > itemIndex) {
                            nextSonItem = mSonList.get(i).get(j + 1);
                            ret = true;

                        } else {
                            // 下一集或期
                            itemIndex = 0;
                            ymPostion++;
                            if (mSonList.size() > ymPostion) {
                                nextSonItem = mSonList.get(ymPostion).get(itemIndex);
                                ret = true;
                            }
                        }
                        // Leaves the inner loop once a match has been handled.
                        break;
                    }
                }
            }
        }

        if (ret && nextSonItem != null) {
            // The list is re-positioned and re-highlighted first; the listener then receives the
            // next item's info and id.
            setSelectId(nextSonItem.id);//发送消息去刷新列表
            mListener.onVariety(nextSonItem.info, nextSonItem.id);
        }

        return ret;
    }

    /**
     * Looks up mSelectId, as left by the base-class call, in mSonList, and shows that item's page.
     * When the id is empty or not found, page 0 is shown with index 0. The banner ad is also
     * refreshed on each call.
     */
    @Override
    public void setSelectId(String selectId) {
        super.setSelectId(selectId);

        int ymPostion = 0;
        int itemIndex = 0;
        // 根据ID获取所在位置
        if (!TextUtils.isEmpty(mSelectId)) {
            for (int i = 0; i < mSonList.size(); i++) {
                for (int j = 0; j < mSonList.get(i).size(); j++) {
                    if (mSelectId.equals(mSonList.get(i).get(j).id)) {
                        ymPostion = i;
                        itemIndex = j;
                        break;
                    }
                }
            }
        }

        initAds();

        // 显示选择集数界面
        showSeries(ymPostion, itemIndex);
    }

    /**
     * Routes obj by type: 1 (RDJJDO) and 3 (VarietyDO) fill the description page, 2 (a list of
     * AssetItem) fills the related grid, and 4 (a nested SonListDO list) builds the episode pages.
     * Nothing happens when obj is null, when the fragment is detached, or before initViews has
     * found the views. Other type values only reset the empty-view texts.
     */
    @Override
    public void setData(Object obj, String cid, int type) {
        super.setData(obj, cid, type);

        if (obj != null) {
            if (getActivity() != null && tv_empty_title != null) {
                tv_empty_title.setText(R.string.empty_title);
                tv_empty_msg.setText(R.string.empty_message);

                if (type == 1) {
                    // The casts for each type are unchecked, so the caller must pass the matching
                    // class. Fields whose values are empty keep their previous text. For type 1,
                    // the source and air-time rows always get just their labels.
                    RDJJDO data = (RDJJDO) obj;
                    if (data != null) {
                        //影片名
                        if (!TextUtils.isEmpty(data.name)) {
                            tvFilmName.setText("栏目 : " + data.name);
                        }
                        //分类
                        if (!TextUtils.isEmpty(data.classtype)) {
                            tvFilmDirector.setText("类型 : " + data.classtype);
                        }
                        //导演
                        if (!TextUtils.isEmpty(data.director)) {
                            tvFilmActor.setText("主持 : " + data.director);
                        }
                        //产地
                        tvFilmArea.setText("来源 : ");
                        //上映时间
                        tvFilmPlayweek.setText("播出时间 : ");
                        //热度
                        if (!TextUtils.isEmpty(data.hits)) {
                            tvFilmHits.setText("播放次数 : " + data.hits);
                        }
                        //描述
                        if (!TextUtils.isEmpty(data.desc)) {
                            tvFilmDesc.setText("简介\n" + data.desc);
                        }
                    }
                } else if (type == 3) {
                    // Also stores the object in mData, so a later initDatas would show this data
                    // instead of the argument.
                    mData = (VarietyDO) obj;
                    if (mData != null) {
                        //影片名
                        if (!TextUtils.isEmpty(mData.name)) {
                            tvFilmName.setText("栏目 : " + mData.name);
                        }
                        //分类
                        if (!TextUtils.isEmpty(mData.typestr)) {
                            tvFilmDirector.setText("类型 : " + mData.typestr);
                        }
                        //导演
                        if (!TextUtils.isEmpty(mData.director)) {
                            tvFilmActor.setText("主持 : " + mData.director);
                        }
                        //产地
                        if (!TextUtils.isEmpty(mData.livename)) {
                            tvFilmArea.setText("来源 : " + mData.livename);
                        }
                        //上映时间
                        if (!TextUtils.isEmpty(mData.playweek)) {
                            tvFilmPlayweek.setText("播出时间 : " + mData.playweek);
                        }
                        //热度
                        if (!TextUtils.isEmpty(mData.hit)) {
                            tvFilmHits.setText("播放次数 : " + mData.hit);
                        }
                        //描述
                        if (!TextUtils.isEmpty(mData.desc)) {
                            tvFilmDesc.setText("简介\n" + mData.desc);
                        }
                    }
                } else if (type == 2) {
                    // Replaces the related adapter each time, which drops any ads inserted into
                    // the earlier adapter.
                    List<AssetItem> list = (List<AssetItem>) obj;
                    mRelatedAdapter = new AmuseRelatedAdapter(getActivity(), list);
                    gvFilmDetailRelated.setAdapter(mRelatedAdapter);
                    gvFilmDetailRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                            AssetItem item = mRelatedAdapter.getItem(position);
                            // Rows built from a native ad pass the click to the ad object; all
                            // other rows go to the listener as a related item.
                            if (item != null && item.ad_extends != null && item.ad_extends.ad_obj != null) {
                                ((IMvNativeAd) item.ad_extends.ad_obj).onAdClicked();
                            } else {
                                mListener.onRelated(item);
                            }
                        }
                    });
                } else if (type == 4) {

                    initAds();

                    // A non-empty cid overrides the current selection before the lookup below.
                    if (!StringUtils.isEmpty(cid)) {
                        mSelectId = cid;
                    }

                    mSonList = (List<List<SonListDO>>) obj;
                    // Defaults to the first item of the first page when mSelectId is empty or not
                    // found.
                    int ymPostion = 0;
                    int itemIndex = 0;
                    // 根据ID获取所在位置
                    if (!TextUtils.isEmpty(mSelectId)) {
                        for (int i = 0; i < mSonList.size(); i++) {
                            for (int j = 0; j < mSonList.get(i).size(); j++) {
                                if (mSelectId.equals(mSonList.get(i).get(j).id)) {
                                    ymPostion = i;
                                    itemIndex = j;
                                    break;
                                }
                            }
                        }
                    }

                    // 显示选择集数界面
                    showSeries(ymPostion, itemIndex);
                }
            }
        }
    }

    /**
     * Passes mAssetData's column_url to the banner loader when the asset and its url are present;
     * otherwise it passes null.
     */
    private void initAds() {
        String url = null;
        if (mAssetData != null && !StringUtils.isEmpty(mAssetData.column_url)) {
            url = mAssetData.column_url;
        }

        // banner广告
        initWasuBannerAds(url);
    }

    /**
     * Only changes the pager page; the page-change listener then applies the button styles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_filter1:
                detailVP.setCurrentItem(0);
                break;
            case R.id.detail_filter2:
                detailVP.setCurrentItem(1);
                break;
            case R.id.detail_filter3:
                detailVP.setCurrentItem(2);
                break;
        }
    }

    /**
     * Creates the episode adapter on the first call and swaps its data on later calls, so the
     * item-click listener is attached only once. It then marks the selected id, requests the
     * related list and rebuilds the page strip with one button per page. The label of each page
     * comes from the first item of that page.
     */
    private void showSeries(int ymPostion, int itemIndex) {

        if (mVarietyAdapter == null) {
            // An empty outer list gives the adapter an empty page instead of calling get on an
            // empty list.
            mVarietyAdapter = new VarietyListAdapter(inflater, mSonList.isEmpty() ? new ArrayList<SonListDO>() : mSonList.get(ymPostion));

            listview.setAdapter(mVarietyAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 选集统计
                    StatisticsTools.onEvent(MyApplication.context, "VV-fenlei-zongyi");

                    // 判断广告点击
                    if (mVarietyAdapter.getItem(position) != null && mVarietyAdapter.getItem(position) instanceof AssetItem) {
                        // Ad rows are AssetItem objects mixed in with the episodes; clicking one
                        // only notifies the ad.
                        AssetItem item = (AssetItem) mVarietyAdapter.getItem(position);
                        if (item.ad_extends != null && item.ad_extends.ad_obj != null) {
                            ((IMvNativeAd) item.ad_extends.ad_obj).onAdClicked();
                        }
                    } else {
                        // Episode rows are SonListDO objects.
                        selectedPos = position;

                        SonListDO info = (SonListDO) mVarietyAdapter.getItem(position);
                        if (info != null && !StringUtils.isEmpty(info.info)) {
                            // Takes the text after the last slash of info as the selected id. For
                            // example, "a/b/123" gives "123", and info with no slash is used
                            // whole.
                            mSelectId = info.info.substring(info.info.lastIndexOf("/") + 1); //增加播放詳情时选中效果

                            mVarietyAdapter.setSelectId(mSelectId);
                            mListener.onVariety(info.info, info.id);

                        }
                        mVarietyAdapter.notifyDataSetChanged();
                        // The progress dialog is shown for every non-ad click, even when info is
                        // empty and the listener is not called.
                        MyProgressDialog.display(getActivity());
                    }
                }
            });
        } else {
            // Swaps the rows for the requested page; the strip buttons are rebuilt below.
            mVarietyAdapter.setData(mSonList.isEmpty() ? new ArrayList<SonListDO>() : mSonList.get(ymPostion));
        }

        // Applied on both paths so the highlighted row follows mSelectId.
        mVarietyAdapter.setSelectId(mSelectId);

        if (mSonList != null && mSonList.size() > 0) {
            int count = mSonList.size();
            if (mSonList.size() > 0) {
                if (mSonList.get(0).size() > 0) {
                    // The related request always uses the id of the first item on the first page,
                    // whichever item is selected.
                    String url = "http://clientapi.video-portal.example/Phone/relatedVod/id/" + mSonList.get(0).get(0).id;
                    getRelatedDataList(url);
                }
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Tools.dip2px(MyApplication.context, 1200), LinearLayout.LayoutParams.MATCH_PARENT);
            int padding = Tools.dip2px(MyApplication.context, 10);
            // Cleared first so repeated calls from setSelectId or setData do not add duplicate
            // buttons.
            series_detail_episode_range.removeAllViews();
            for (int i = 0; i < count; i++) {

                TextView txt = new TextView(getActivity());

                // Only the button for the page being shown gets the selected colour.
                if (i == ymPostion)
                    txt.setTextColor(getResources().getColor(R.color.tab_text_off));
                else
                    txt.setTextColor(getResources().getColor(R.color.text_series));

                txt.setTextSize(16);
                txt.setText(mSonList.get(i).get(0).ym);
                // The page index is stored in the tag, and the click listener below reads it back.
                txt.setTag(i);
                txt.setLayoutParams(param);
                txt.setPadding(padding, 0, padding, 0);
                txt.setGravity(Gravity.CENTER);

                // The params assigned last take effect: params for the first button and params2
                // for the rest.
                if (i == 0) {
                    txt.setLayoutParams(params);
                } else {
                    txt.setLayoutParams(params2);
                }
                txt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Resets every button to the unselected colour and then highlights the one
                        // clicked, so exactly one button stands out. The adapter switches to that
                        // page without changing mSelectId.
                        int len = series_detail_episode_range.getChildCount();
                        TextView t;
                        for (int k = 0; k < len; k++) {
                            t = (TextView) series_detail_episode_range.getChildAt(k);
                            t.setTextColor(getResources().getColor(R.color.text_series));
                        }
                        TextView tv = (TextView) v;
                        tv.setTextColor(getResources().getColor(R.color.tab_text_off));
                        if (null != mVarietyAdapter) {
                            tag = (Integer) v.getTag();
                            mVarietyAdapter.setPageId((Integer) v.getTag());
                            mVarietyAdapter.setData(mSonList.get((Integer) v.getTag()));
                            mVarietyAdapter.notifyDataSetChanged();
                        }
                    }
                });

                series_detail_episode_range.addView(txt);
            }

            // The strip is hidden when there is only one page, since there would be nothing to
            // switch to.
            if (count <= 1) {
                scroll_view.setVisibility(View.GONE);
            } else {
                scroll_view.setVisibility(View.VISIBLE);
            }
        }

    }

    // 获取相关视频
    @Override
    public void setRelated(String url) {
        // Loads the related list from a caller-supplied url through the same handler that
        // showSeries uses.
        getRelatedDataList(url);
    }

    /**
     * Sends an asynchronous GET with no parameters; relatedDataResponseHandler processes the
     * result when it arrives.
     */
    private void getRelatedDataList(String url) {
        RequestParams params = new RequestParams();
        HttpDataClient.get(url, params, relatedDataResponseHandler);
    }

    /**
     * One shared handler, so each response rebuilds the related grid from scratch. Failure and
     * retry callbacks do nothing, which leaves the grid showing whatever it had before.
     */
    AsyncHttpResponseHandler relatedDataResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            // called before request is started
        }

        // Converts each JSON object in the array to an AssetItem and skips entries that are not
        // objects. For example, [{...}, 5, {...}] yields two items.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            if (response != null) {
                try {
                    // A new list is built for every response, replacing the inherited mRelatedList
                    // instead of adding to it.
                    mRelatedList = new ArrayList<AssetItem>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.optJSONObject(i);
                        if (obj != null) {
                            mRelatedList.add(new AssetItem(obj));
                        }
                    }

                    // The response can arrive after the fragment has detached; in that case the
                    // grid is left untouched.
                    if (getActivity() != null) {
                        mRelatedAdapter = new AmuseRelatedAdapter(getActivity(), mRelatedList);
                        gvFilmDetailRelated.setAdapter(mRelatedAdapter);

                        gvFilmDetailRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                                // Uses the same click split as setData type 2, but also skips the
                                // listener call when mListener is null.
                                if (mRelatedAdapter.getItem(position) != null
                                        && mRelatedAdapter.getItem(position).ad_extends != null
                                        && mRelatedAdapter.getItem(position).ad_extends.ad_obj != null) {

                                    ((IMvNativeAd) mRelatedAdapter.getItem(position).ad_extends.ad_obj).onAdClicked();
                                } else {

                                    if (mListener != null) {
                                        mListener.onRelated(mRelatedAdapter.getItem(position));
                                    }
                                }
                            }
                        });
                    }

                } catch (JsonSyntaxException jex) {
                    jex.printStackTrace();
                }
            } else {
                // A null array calls onRetry, which is empty here, so no new request is sent.
                onRetry();
            }

        }

        // Errors are ignored; the grid keeps its current adapter or its empty view.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            // called when response data is received from server
        }

        @Override
        public void onFinish() {
            // called when response ends, even if error occurred
        }
    };

    /**
     * Both have wrapped width and full height and are applied to the strip buttons in showSeries.
     * They are fields, so every call to showSeries reuses the same two objects.
     */
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);


    //====广告部分
    //加载固定位置的广告
    Handler mHandler = new Handler();

    /**
     * 加载剧集的广告位
     */
    private void loadAdsJuji() {
        // Ads load unless the category is paid and the user is VIP. A null mCategoryType loads
        // ads; isCharge other than 1 loads ads; isCharge 1 with a non-VIP user loads ads; isCharge
        // 1 with a VIP user loads nothing. Both episode-list ad slots are requested at once.
        if (mCategoryType == null || 1 != mCategoryType.isCharge || !Tools.isVip()) {
            String adSpaceid = "YOUR_AD_SPACE_ID_1";
            loadAds(adSpaceid);
            adSpaceid = "YOUR_AD_SPACE_ID_2";
            loadAds(adSpaceid);
        }

    }

    /**
     * 加载相关的广告位
     */
    private void loadAds() {
        // Same paid/VIP rule as loadAdsJuji. The second related slot is requested 2000 ms after
        // the first through mHandler.
        if (mCategoryType == null || 1 != mCategoryType.isCharge || !Tools.isVip()) {
            String adSpaceid = "YOUR_AD_SPACE_ID_3";
            loadAds(adSpaceid);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String adSpaceid = "YOUR_AD_SPACE_ID_4";
                    loadAds(adSpaceid);
                }
            }, 2000);
        }
    }

    /**
     * 加载指定广告位的原生广告
     *
     * @param adSpaceid
     */
    private void loadAds(final String adSpaceid) {
        // Creates a new loader for each call and does nothing once the fragment is detached. The
        // listener is created per slot, so adSpaceid decides where the loaded ad goes.
        if (getActivity() != null) {
            IMvNativeAdLoader nativeLoader;
            nativeLoader = Mvad.initNativeAdLoader(getActivity(), adSpaceid, new IMvNativeAdListener() {
                @Override
                public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> arrayList) {
                    if (arrayList == null) {
                        return;
                    } else {

                        if (arrayList == null) {
                            return;
                        }

                        //取第一个非空广告数据
                        IMvNativeAd nativeAd = null;
                        // Only the first non-null ad in the batch is used; the rest are dropped.
                        for (IMvNativeAd ad : arrayList) {
                            if (ad != null) {
                                nativeAd = ad;
                                break;
                            }
                        }

                        if (nativeAd != null) {
                            AssetItem rObj = AssertUtils.getAssetItem(nativeAd, nativeAd.getContent());
                            // The first two slots set the episode adapter's two ad rows and redraw
                            // the list.
                            if (adSpaceid == "YOUR_AD_SPACE_ID_1") {
                                //选集广告位1
                                mVarietyAdapter.setAdItem1(rObj);
                                mVarietyAdapter.notifyDataSetChanged();
                                return;
                            } else if (adSpaceid == "YOUR_AD_SPACE_ID_2") {
                                //选集广告位2
                                mVarietyAdapter.setAdItem2(rObj);
                                mVarietyAdapter.notifyDataSetChanged();
                                return;
                            } else if (adSpaceid == "YOUR_AD_SPACE_ID_3") {
                                //相关广告位
                                if (mRelatedAdapter != null && mRelatedAdapter.getCount() > 0) {
                                    // Inserted at index 1 only when related items exist; an ad
                                    // that arrives before the related list loads is dropped.
                                    mRelatedAdapter.insert(rObj, 1);
                                }
                                return;
                            } else if (adSpaceid == "YOUR_AD_SPACE_ID_4") {
                                //相关广告位第五个
                                if (mRelatedAdapter != null && mRelatedAdapter.getCount() > 4) {
                                    // Needs more than four items. Example: six related items plus
                                    // the slot-3 ad at index 1 gives seven, and this ad then goes
                                    // in at index 5.
                                    mRelatedAdapter.insert(rObj, 5);
                                }
                                return;
                            }

                        }


                    }
                }

                // A failed ad load leaves the lists without ads.
                @Override
                public void onNativeAdLoadFailed() {
                }
            }, false);
            // Starts the request; results arrive later through the listener above.
            nativeLoader.loadAds();
        }
    }


}
