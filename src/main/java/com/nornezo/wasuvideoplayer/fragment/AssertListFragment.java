/*
 * A Fragment that shows one category's assets as a paged grid, with pull-to-refresh and
 * scroll-to-load-more, and mixes native ads into the list. Each load, whether from the first view,
 * a refresh or a further page, goes through loadData, which builds a path from the category id,
 * filters, sort, page and limit. getData then sends it with HTTP GET to one of two endpoints, and
 * the shared dataResponseHandler either replaces or appends the adapter's items. After a first
 * page arrives, loadAds may request up to two ad slots and insert each returned ad as an AssetItem
 * at a fixed grid position. mPageIndex, the filter fields and mvNativeAdLoader are shared state
 * that refresh, initFragment and clearData reset together.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.mediav.ads.sdk.interfaces.IMvNativeAdListener;
import com.mediav.ads.sdk.interfaces.IMvNativeAdLoader;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.AssetPageItem;
import com.nornezo.wasuvideoplayer.AssertListActivity;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.AssertListAdapter;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;
import com.nornezo.wasuvideoplayer.widget.LoadMoreGridView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class AssertListFragment extends Fragment {

    //basic
    private static final String TAG = "AssertListFragment";

    //constants
    private static final int PAGE_SIZE = 18;

    /**
     * Filter values from the last loadData call, reused by refresh and load-more so that both keep
     * the active filters.
     */
    String mArea;
    String mYear;
    String mType;
    /**
     * Sort key placed in the URL; "time" also picks the time-based ad slots in loadAds, and any
     * other value picks the other set.
     */
    String mSort = "time";
    CategoryDO mCategoryType;
    /**
     * One-based page number; onMore increments it before loading, and onFailure moves it back so
     * the same page is asked for again.
     */
    int mPageIndex = 1;
    /**
     * Last parsed response; while it is null, onStart shows the progress dialog, and initData
     * reuses its items instead of loading again.
     */
    AssetPageItem mData;

    //UI
    LoadMoreGridView mGridSeries;
    View mEmptyView;
    PtrClassicFrameLayout mPtrFrame;
    AssertListAdapter mAdapter = null;
    /**
     * Layout mode taken from the category's show_list_type: 1 gives a two-column grid, and any
     * other value gives three columns.
     */
    int mImageType = 1;

    /**
     * Tab position given at creation; loadAds runs only when it equals mCurrentIndex, so hidden
     * tabs don't fetch ads.
     */
    int mFragmentIndex = 0;

    int mCurrentIndex = 0;

    /**
     * Arguments go into a Bundle, not the constructor, so the framework can restore them when it
     * recreates the fragment.
     */
    public static AssertListFragment newInstance(CategoryDO category, String sort, int index) {
        AssertListFragment fragment = new AssertListFragment();
        Bundle args = new Bundle();
        args.putSerializable("CATEGORY", category);
        args.putString("SORT", sort);
        args.putInt("INDEX", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assert_list, null);
        // mImageType must be read before initView and initData run, because initData picks the
        // column count from it.
        if (getArguments() != null) {
            if (getArguments().containsKey("SORT"))
                mSort = getArguments().getString("SORT");
            if (getArguments().containsKey("CATEGORY")) {
                mCategoryType = (CategoryDO) getArguments().getSerializable("CATEGORY");
                mImageType = mCategoryType.show_list_type;
            }
            if (getArguments().containsKey("INDEX"))
                mFragmentIndex = getArguments().getInt("INDEX");
        }
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        mGridSeries = (LoadMoreGridView) view.findViewById(R.id.grid_series);
        mEmptyView = view.findViewById(R.id.empty_view);

        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_grid_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts at page 1, empties the adapter and drops the ad loader so
                // that loadAds will fetch ads again after the new first page arrives.
                mPageIndex = 1;
                if (mAdapter != null)
                    mAdapter.clear();
                mvNativeAdLoader = null;
                loadData(mArea, mYear, mType);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    private void initData() {
        mGridSeries.setEmptyView(mEmptyView);
        if (mImageType == 1) {
            mGridSeries.setNumColumns(2);
        } else {
            mGridSeries.setNumColumns(3);
        }
        // A retained mData means a page was already loaded for an earlier view, so its items are
        // shown without a new request.
        if (mData != null && mData.datas != null) {
            mAdapter = new AssertListAdapter(getActivity(), mData.datas, mCategoryType, mImageType);
            mGridSeries.setAdapter(mAdapter);
        } else {
            // Loads with no filters; loadData reads mCategoryType.cid directly, so a CATEGORY
            // argument must have been supplied.
            loadData(null, null, null);
        }
    }

    private void initEvent() {
        mGridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                StatisticsTools.onEvent(MyApplication.context, "VV-fenlei-weidianying");
                AssetItem item = mAdapter.getItem(position);
                // Ad rows carry the SDK ad object in ad_extends; the click is passed to it instead
                // of opening the detail view.
                if (item != null && item.ad_extends != null && item.ad_extends.ad_obj != null) {
                    ((IMvNativeAd)item.ad_extends.ad_obj).onAdClicked();
                } else {
                    Bundle bd = new Bundle();
                    if (mCategoryType != null)
                        bd.putSerializable("DATA", mCategoryType);
                    // For items whose fee marks them as VIP, the category from
                    // Constants.getCategory replaces the DATA entry put in just before.
                    if (AssertUtils.isVipAssert(item.fee)) {
                        CategoryDO type = Constants.getCategory("付费",null,null);
                        bd.putSerializable("DATA", type);
                    }
                    bd.putSerializable("DETAIL", item);

                    PanelManage.getInstance().PushView(25, bd);
                }
            }
        });
        mGridSeries.setOnRefreshListener(new LoadMoreGridView.OnRefreshListener() {
            @Override
            public void onMore() {
                // The page counter moves forward before the request; if the request fails,
                // onFailure moves it back.
                mPageIndex++;
                loadData(mArea, mYear, mType);
            }
        });

    }

    /**
     * Switches this fragment to another category without making a new request: it resets paging
     * and ads, sets the columns, and empties the adapter through setData instead of clear. The
     * caller must call loadData afterwards to fill the grid.
     */
    public void initFragment(CategoryDO category) {
        mvNativeAdLoader = null;
        mPageIndex = 1;
        mCategoryType = category;
        mImageType = mCategoryType.show_list_type;
        if (mImageType == 1) {
            mGridSeries.setNumColumns(2);
        } else {
            mGridSeries.setNumColumns(3);
        }
        if (mAdapter != null) {
            mAdapter.setImageType(mImageType);
            mAdapter.setData(new ArrayList<AssetItem>());
            mAdapter.notifyDataSetChanged();
        }
        // Resetting the shared flag lets the next load failure show its error toast.
        AssertListActivity.isShowErrorToast = false;
    }

    public void clearData() {
        mvNativeAdLoader = null;
        mPageIndex = 1;
        if (mAdapter != null)
            mAdapter.clear();
    }

    /**
     * Builds the request path as cid, then area, year and type appended with no separators, then
     * the sort, page and limit parts. For example, cid 5, no filters, sort "time" and page 2 give
     * "5/sort/time/p/2/limit/18", as long as the item count is not one or two past a multiple of
     * 18. Null filters are left out but are still stored, which clears the earlier values.
     */
    public void loadData(String area, String year, String type) {
        StringBuffer sb = new StringBuffer();
        sb.append(mCategoryType.cid);
        mArea = area;
        if (area != null) {
            sb.append(area);
        }
        mYear = year;
        if (year != null) {
            sb.append(year);
        }
        mType = type;
        if (type != null) {
            sb.append(type);
        }
        sb.append("/sort/" + mSort);
        sb.append("/p/" + mPageIndex);

        int pagesize = PAGE_SIZE;
        if (mAdapter != null) {
            // The limit depends on how far the current item count is past a multiple of 18. With
            // 37 items the remainder is 1, so the limit becomes 19, or 20 when mImageType is 2.
            // With 38 items the remainder is 2, so the limit becomes 19 only when mImageType is 2.
            // With any other remainder the limit stays at 18.
            if (mAdapter.getCount() % PAGE_SIZE != 0) {
                if (mAdapter.getCount() % PAGE_SIZE == 1) {
                    pagesize = pagesize+1;
                    if (mImageType == 2)//广告数据需要去掉一个
                        pagesize = pagesize+1;
                } else if (mAdapter.getCount() % PAGE_SIZE == 2) {
                    if (mImageType == 2)//广告数据需要去掉一个
                        pagesize = pagesize+1;
                }
            }
        }
        sb.append("/limit/" + pagesize);
        getData(sb.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AssertListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AssertListFragment");
    }

    @Override
    public void onDestroyView() {
        HttpDataClient.cancel(getActivity()); // cancel pending requests once the view is gone
        super.onDestroyView();
    }

    /**
     * A single handler is shared by all requests, so its callbacks read the current mPageIndex and
     * mAdapter, not values saved when each request was sent.
     */
    private AsyncHttpResponseHandler dataResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            // The blocking dialog appears only before the first successful parse; later page loads
            // rely on the grid's own footer and header indicators.
            if (getActivity() != null && mData == null)
                MyProgressDialog.display(getActivity());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
            if (responseBody != null) {
                try {
                    // If parsing throws, mData keeps its earlier value, and the code below may
                    // reuse that earlier page.
                    mData = new AssetPageItem(responseBody);
                } catch(JsonSyntaxException jsex) {
                    jsex.printStackTrace();
                }

                if (mData != null && mData.datas != null && mData.datas.size() > 0) {
                    // The response can arrive after the fragment has left its activity; the
                    // adapter needs a Context, so processing stops here.
                    if (getActivity() == null)
                        return;

                    // The first successful response creates the adapter and starts loading ads.
                    if (mAdapter == null) {
                        mAdapter = new AssertListAdapter(getActivity(), mData.datas, mCategoryType, mImageType);
                        if (mAdapter != null) {
                            mGridSeries.setAdapter(mAdapter);
                        }
                        mGridSeries.onMoreComplete();
                        mPtrFrame.refreshComplete();
                        loadAds();
                    } else {
                        mAdapter.setCategory(mCategoryType);
                        // Page 1, from a refresh or a new category, replaces the items and reloads
                        // ads; any later page is appended.
                        if (mPageIndex <= 1) {
                            mAdapter.setData(mData.datas);
                            mPtrFrame.refreshComplete();
                            loadAds();
                        } else {
                            mAdapter.addDatas(mData.datas);
                        }
                        mGridSeries.onMoreComplete();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Both loading indicators are stopped on failure so that pulling or scrolling can
            // trigger a new attempt.
            mPtrFrame.refreshComplete();
            mGridSeries.onMoreComplete();
            if (mPageIndex > 1)
                mPageIndex--;
            // The static flag is flipped on every failure, so a toast appears for one failure, the
            // next one is silent and clears the flag, and the one after shows a toast again.
            if (!AssertListActivity.isShowErrorToast) {
                try {
                    ShowMessage.showToast(getString(R.string.list_data_loading_error));
                } catch (IllegalStateException ex) {
                    // call a toast after this fragment has been disposed.
                    // do nothing
                }
                AssertListActivity.isShowErrorToast = true;
            } else {
                AssertListActivity.isShowErrorToast = false;
            }
        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public void onFinish() {
            // Called after success or failure: the empty view replaces the grid whenever the
            // adapter is missing or holds no items.
            if (mAdapter != null && mAdapter.getCount() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mGridSeries.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mGridSeries.setVisibility(View.GONE);
            }
            MyProgressDialog.closeDialog();
        }
    };

    private void getData(String params) {
        String url = "http://api.videoservice.example/Phone/listed2/cid/" + params;
        // Categories whose isCharge is 1 use the vodfeelist endpoint; all others use listed2.
        if (mCategoryType != null && 1 == mCategoryType.isCharge)//isCharge 为 1 表示付费
            url = "http://api.videoservice.example/Phone/vodfeelist/cid/" + params;
        HttpDataClient.get(url, null, dataResponseHandler);
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
    }

    IMvNativeAdLoader mvNativeAdLoader = null;
    /**
     * Requests the first ad slot now and a second slot 1000 ms later on a Handler made in the
     * calling thread. Nothing happens when this is not the current tab or when a loader already
     * exists. Ads are skipped only when the category has isCharge 1 and Tools.isVip() is true.
     */
    public void loadAds() {
        if (mFragmentIndex != mCurrentIndex)
            return;//其它标签不更新广告
        //没有收费账户以及收费账户到期，需要显示广告
        if (mCategoryType == null || 1 != mCategoryType.isCharge || !Tools.isVip()) {
            if (mvNativeAdLoader != null)
                return;

            // The slot depends on the sort ("time" or another value) and on the layout (mImageType
            // 1 or another value); the delayed task picks its slot the same way from a second set.
            String adSpaceid = "AD_SPACE_ID_1";//时间2位
            if (StringUtils.isEquals(mSort, "time")) {
                adSpaceid = "AD_SPACE_ID_1";//时间2位
                if (mImageType == 1) {
                    adSpaceid = "AD_SPACE_ID_2";//时间1位
                }
            } else {
                adSpaceid = "AD_SPACE_ID_3";//热度2位
                if (mImageType == 1) {
                    adSpaceid = "AD_SPACE_ID_4";//热度1位
                }
            }
            loadAds(adSpaceid);
            //加载第二页广告
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    String adSpaceid = "AD_SPACE_ID_5";//时间2位
                    if (StringUtils.isEquals(mSort, "time")) {
                        adSpaceid = "AD_SPACE_ID_5";//时间2位
                        if (mImageType == 1) {
                            adSpaceid = "AD_SPACE_ID_6";//时间1位
                        }
                    } else {
                        adSpaceid = "AD_SPACE_ID_7";//热度2位
                        if (mImageType == 1) {
                            adSpaceid = "AD_SPACE_ID_8";//热度1位
                        }
                    }
                    loadAds(adSpaceid);
                }
            }, 1000);

        }
    }

    /**
     * Each call replaces mvNativeAdLoader, so after the delayed call it refers to the second
     * loader. It stays non-null until a refresh, initFragment or clearData sets it to null again.
     */
    private void loadAds(final String adSpaceid) {
        if (getActivity() == null)
            return;

        mvNativeAdLoader = Mvad.initNativeAdLoader(getActivity(), adSpaceid, new IMvNativeAdListener() {

            @Override
            public void onNativeAdLoadSucceeded(ArrayList<IMvNativeAd> nativeAds){
                if (nativeAds != null && nativeAds != null){
                    IMvNativeAd nativeAd = null;
                    // Only the first non-null ad in the list is used; any others are ignored.
                    for (IMvNativeAd ad : nativeAds) {
                        if (ad != null) {
                            nativeAd = ad;
                            break;
                        }

                    }

                    if (nativeAd != null) {
                        AssetItem rObj = AssertUtils.getAssetItem(nativeAd, nativeAd.getContent());
                        // The insert position depends on the slot: the first-page slots use index
                        // 3, and the delayed slots use 12 or 11. For example, AD_SPACE_ID_5 gives
                        // index 12, so the ad goes to position 11.
                        int index = 3;
                        if (adSpaceid == "AD_SPACE_ID_1") //时间2位
                            index = 3;
                        else if (adSpaceid == "AD_SPACE_ID_5") //时间2位
                            index = 12;
                        else if (adSpaceid == "AD_SPACE_ID_3") //热度2位
                            index = 3;
                        else if (adSpaceid == "AD_SPACE_ID_7") //热度2位
                            index = 12;
                        else if (adSpaceid == "AD_SPACE_ID_2") //时间1位
                            index = 3;
                        else if (adSpaceid == "AD_SPACE_ID_6") //时间1位
                            index = 11;
                        else if (adSpaceid == "AD_SPACE_ID_4") //热度1位
                            index = 3;
                        else if (adSpaceid == "AD_SPACE_ID_8") //热度1位
                            index = 11;

                        // The item count must be greater than index-2, which keeps the position
                        // index-1 within 0..count. With 10 items, index 12 is skipped; with 11
                        // items, the ad is added at the end.
                        if (mAdapter != null && mAdapter.getCount() > index-2)
                            mAdapter.insert(rObj, index - 1);
                    }
                }
            }

            @Override
            public void onNativeAdLoadFailed() {

            }
        }, false);
        mvNativeAdLoader.loadAds();
    }
}
