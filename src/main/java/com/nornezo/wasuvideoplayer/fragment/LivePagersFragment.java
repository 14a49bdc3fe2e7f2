/*
 * Loads the live categories from the server and builds a ViewPager page for each category that has
 * channels. It also draws a scrolling tab strip whose underline slides to the selected tab.
 * getLiveList starts an asynchronous GET, and the response handler passes the JSON body, or on
 * failure the last cached body, to displayView. displayView sorts the categories by numeric key,
 * then rebuilds the page and title lists, the adapter and the tabs. Pull-to-refresh stores the
 * current page in mCurrentIndex and repeats the request so the same page is selected again. A
 * grid/list toggle flips isGrid and pushes it to every page.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.LiveTypeItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.AssertListFragmentPagerAdapter;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.utils.DiskCacheHelper;
import com.nornezo.wasuvideoplayer.utils.Tools;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class LivePagersFragment extends Fragment {

    private static final String TAG = "LivePagersFragment";

    private ViewPager mPager;// 页卡内容
    AssertListFragmentPagerAdapter mPagerAdapter;
    private ImageView ivBottomLine;
    private View mEmptyView;

    /**
     * These two lists run in parallel: entry i of each belongs to the same category.
     */
    private ArrayList<Fragment> liveFragmentsList;
    private List<String> liveTitles;

    /**
     * currIndex is the tab whose highlight and underline are currently drawn. mCurrentIndex is the
     * page to select again after the next rebuild.
     */
    private int currIndex = 0;
    private int mCurrentIndex = 0;
    private LinearLayout layout01;
    private RelativeLayout layout03;
    HorizontalScrollView mHlayout04;
    /**
     * These defaults are used until initWidth replaces them with the display width and 21 dp
     * converted by Tools.dip2px.
     */
    int mScreenWidth = 320;
    int mLeftPadding = 10;
    PtrClassicFrameLayout mPtrFrame;
    private boolean isGrid = false;

    AsyncHttpResponseHandler livListResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            // A progress dialog covers the request, and onFinish closes it.
            MyProgressDialog.display(getActivity());
        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            if (responseBody != null) {
                // The body is rendered first and then cached under the request URL, which is the
                // key onFailure reads back.
                displayView(responseBody);
                DiskCacheHelper.getInstatnce(MyApplication.context).saveDataToCache("http://clientapi.videoservice.example/Phone/live", responseBody);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            // On failure the cached body is rendered instead. displayView ends the refresh itself,
            // so only the no-cache branch calls refreshComplete.
            String value = DiskCacheHelper.getInstatnce(MyApplication.context).getDataFromCache("http://clientapi.videoservice.example/Phone/live");
            if (!TextUtils.isEmpty(value)) {
                displayView(value);
            } else {
                mPtrFrame.refreshComplete();
                // The empty view is shown only when there are no pages yet, so a failed refresh
                // leaves the earlier pages on screen.
                if (liveFragmentsList == null || liveFragmentsList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFinish() {
            MyProgressDialog.closeDialog();
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {

        }
    };

    /**
     * content is unused and the fragment gets no arguments.
     */
    public static LivePagersFragment newInstance(String content) {
        LivePagersFragment fragment = new LivePagersFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // This method only binds views. Loading waits for onActivityCreated, which needs the
        // activity for the window metrics and the host's toggle button.
        View view = inflater.inflate(
                R.layout.fragment_live_pagers, null);

        mPager = (ViewPager) view.findViewById(R.id.pager1);
        ivBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
        mEmptyView = view.findViewById(R.id.empty_view);
        layout01 = (LinearLayout) view.findViewById(R.id.layout01);
        layout03 = (RelativeLayout) view.findViewById(R.id.layout03);
        mHlayout04 = (HorizontalScrollView) view.findViewById(R.id.layout04);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptrFrameLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLiveList();

        initWidth();
        initData();
        // 下拉刷新
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Remembering the page lets initViewPager select it again after displayView
                // rebuilds the adapter.
                mCurrentIndex = mPager.getCurrentItem();
                getLiveList();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the visible list or grid of the current page can be
                // pulled down at its top. With no pages, or when neither view is found visible,
                // the frame's own content view is checked instead.
                if(liveFragmentsList.size() > 0){
                    View lst = liveFragmentsList.get(mPager.getCurrentItem()).getView().findViewById(R.id.lvData);
                    if(lst != null && lst.getVisibility() == View.VISIBLE){
                        content = lst;
                    }else{
                        lst = liveFragmentsList.get(mPager.getCurrentItem()).getView().findViewById(R.id.grid_series);
                        if(lst != null && lst.getVisibility() == View.VISIBLE){
                            content = lst;
                        }
                    }
                }

                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Tuning: resistance 1.7, refresh after pulling 1.2 times the header height, and
        // horizontal drags ignored so ViewPager swipes do not start a pull.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.disableWhenHorizontalMove(true);

        // A refresh starts on release rather than during the pull, and the header stays until
        // refreshComplete.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LivePagersFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LivePagersFragment");
    }

    @Override
    public void onDestroy() {
        if(getActivity() != null){
            HttpDataClient.cancel(getActivity());//取消该页面未完成的请求
        }
        super.onDestroy();
    }

    private void initData() {
        // The lists are created if absent so checkCanDoRefresh can call size() before any response
        // has been shown.
        if (liveFragmentsList == null) {
            liveFragmentsList = new ArrayList<>();
        }
        if (liveTitles == null) {
            liveTitles = new ArrayList<>();
        }
        // If the host activity has a live_search view, that view is the toggle. Otherwise the
        // fragment's own top bar is shown and btnLiveType is used. In both branches a tap flips
        // isGrid, pushes it to every page and sets the drawable: btn_live_list in grid mode,
        // btn_live_grid in list mode.
        if (getActivity().findViewById(R.id.live_search) != null) {
            ImageView btnSearch = (ImageView) getActivity().findViewById(R.id.live_search);
            btnSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    isGrid = !isGrid;
                    refleshList(isGrid);
                    if (isGrid) {
                        view.setBackgroundResource(R.drawable.btn_live_list);
                    } else {
                        view.setBackgroundResource(R.drawable.btn_live_grid);
                    }
                }
            });
            // Sets the starting drawable to match the current mode.
            if (isGrid) {
                btnSearch.setBackgroundResource(R.drawable.btn_live_list);
            } else {
                btnSearch.setBackgroundResource(R.drawable.btn_live_grid);
            }
        } else {
            ((RelativeLayout)getView().findViewById(R.id.rlTop)).setVisibility(View.VISIBLE);
            ImageView btnLiveType = (ImageView) getView().findViewById(R.id.btnLiveType);
            btnLiveType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    isGrid = !isGrid;
                    refleshList(isGrid);
                    if (isGrid) {
                        view.setBackgroundResource(R.drawable.btn_live_list);
                    } else {
                        view.setBackgroundResource(R.drawable.btn_live_grid);
                    }
                }
            });
            if (isGrid) {
                btnLiveType.setBackgroundResource(R.drawable.btn_live_list);
            } else {
                btnLiveType.setBackgroundResource(R.drawable.btn_live_grid);
            }

        }
    }

    /**
     * 初始化Viewpager页
     */
    private void initViewPager() {
        // Each rebuild creates a new adapter over the current page list. The page is restored from
        // mCurrentIndex, which stays 0 until a pull-to-refresh stores another page.
        mPagerAdapter = new AssertListFragmentPagerAdapter(
                getChildFragmentManager(), liveFragmentsList, null);
        if (getActivity() != null && mPager != null && mPagerAdapter != null) {
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(mCurrentIndex);
            mPager.setOnPageChangeListener(new AssertListOnPageChangeListener());
        }
    }

    /**
     * Does nothing before the first response, since no adapter exists yet. Otherwise it tells the
     * adapter the mode, then every page. A page without a view only records the flag.
     */
    public void refleshList(boolean isGrid){
        if(mPagerAdapter != null){
            mPagerAdapter.setGrid(isGrid);
            // Every page that displayView builds is a LiveListFragment.
            for (int index = 0; index < mPagerAdapter.getCount(); index++) {
                ((LiveListFragment)mPagerAdapter.getItem(index)).refleshList(isGrid);
            }
        }
    }

    private void initWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pixel width is used by showBottomLine to center the selected tab.
        mScreenWidth = dm.widthPixels;
        mLeftPadding = Tools.dip2px(getActivity(), 21);
    }

    /**
     * Rebuilds the tab strip with one title view per entry from startIndex on, each click going to
     * its absolute page index. currIndex is synced to the pager so the next underline move starts
     * from it. The highlight goes to mCurrentIndex, and with at most one title the strip container
     * is hidden.
     */
    private void initTextView(int startIndex) {
        if (getActivity() != null) {
            currIndex = mPager.getCurrentItem();
            layout01.removeAllViews();
            for (int i = startIndex; i < liveTitles.size(); i++) {
                TextView tv = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.live_title_text, null);
                String title = liveTitles.get(i);
                tv.setText(title);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(params);

                tv.setOnClickListener(new AssertListOnClickListener(i));
                layout01.addView(tv);
            }

            clearTitles(mCurrentIndex);
        }
        if (liveTitles.size() <= 1) {
            layout03.setVisibility(View.GONE);
        } else {
            layout03.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Colors the tab at index with the highlight color and every other tab with the normal color.
     * Returns the highlighted view, or null when index is not a child position.
     */
    private TextView clearTitles(int index) {
        TextView retTv = null;
        for (int i = 0; i < layout01.getChildCount(); i++) {
            TextView tv = (TextView) layout01.getChildAt(i);
            if (i == index) {
                tv.setTextColor(getResources().getColor(
                        R.color.recommend_title_color));
                retTv = tv;
            } else {
                tv.setTextColor(getResources().getColor(
                        R.color.text_series));
            }
        }

        return retTv;
    }

    /**
     * Looks up the child at index without recoloring, returning null when index is not below the
     * child count.
     */
    private TextView getCurrentTextView(int index) {
        TextView retTv = null;
        for (int i = 0; i < layout01.getChildCount(); i++) {
            TextView tv = (TextView) layout01.getChildAt(i);
            if (i == index) {
                retTv = tv;
            }
        }

        return retTv;
    }

    /**
     * 头标点击监听
     */
    public class AssertListOnClickListener implements View.OnClickListener {
        private int index = 0;

        public AssertListOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            // The tab is highlighted at once, and if the page actually changes, onPageSelected
            // then moves the underline.
            clearTitles(index);
            mPager.setCurrentItem(index);
        }
    }

    private class AssertListOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // The mode is applied again on each scroll state change, so pages created after a
            // toggle still get the current mode.
            refleshList(isGrid);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            showBottomLine(position);

        }

    }

    /**
     * Moves the underline from the previous tab to tab index, then scrolls the strip so that tab
     * is centered on screen.
     */
    private void showBottomLine(int index) {
        TextView oldTextView = getCurrentTextView(currIndex);
        currIndex = index;
        TextView currentTv = clearTitles(currIndex);

        // Each position centers the line under a tab, then subtracts mLeftPadding. For a tab
        // spanning 100 to 200 with a 40 px line: (300 - 40) / 2 = 130, and with mLeftPadding 42
        // the position is 88.
        int oldPos = (oldTextView.getLeft() + oldTextView.getRight() - ivBottomLine
                .getWidth()) / 2 - mLeftPadding;
        int newPos = (currentTv.getLeft() + currentTv.getRight() - ivBottomLine
                .getWidth()) / 2 - mLeftPadding;
        // Only the target position is clamped, so the line never goes further left than -6 px.
        if (newPos <= -6) {
            newPos = -6;
        }
        Animation animation = new TranslateAnimation(oldPos, newPos, 0, 0);

        if (animation != null) {
            // The animation does not move the view itself, so fillAfter keeps the line drawn at
            // newPos after it ends.
            animation.setFillAfter(true);
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }

        // Centers the tab on screen. For example, left 600, width 100 and screen 720 give 600 -
        // (720 - 100) / 2 = 290, and smoothScrollTo keeps the result inside the scroll range.
        int scrollPos = (currentTv.getLeft() - (mScreenWidth - currentTv.getWidth()) / 2);
        mHlayout04.smoothScrollTo(scrollPos, 0);
    }

    private void getLiveList() {
        RequestParams reqParams = new RequestParams();
        // The request sends no parameters, and the same URL serves as the cache key in the
        // handler.
        HttpDataClient.get("http://clientapi.videoservice.example/Phone/live", reqParams, livListResponseHandler);
    }

    /**
     * Expects a JSON object whose keys are numeric strings and whose values are LiveTypeItems. A
     * syntax error leaves hs null, so both lists end up empty, the pager has no pages and the
     * empty view is shown.
     */
    private void displayView(String jsonString) {
        JsonParser mJsonParser = new JsonParser();
        HashMap hs = null;
        try {
            JsonElement e = mJsonParser.parse(jsonString);
            Type type = new TypeToken<HashMap<String, LiveTypeItem>>() {
            }.getType();
            hs = (HashMap) new GsonBuilder().serializeNulls().create().fromJson(e, type);
        } catch (JsonSyntaxException e) {

        }

        // The old pages and titles are dropped on every call, so each response fully replaces
        // them.
        if (liveFragmentsList == null) {
            liveFragmentsList = new ArrayList<>();
        } else {
            liveFragmentsList.clear();
        }
        if (liveTitles == null) {
            liveTitles = new ArrayList<>();
        } else {
            liveTitles.clear();
        }

        if (hs != null) {
            List<Map.Entry<String, Object>> infoIds = new ArrayList<>(
                    hs.entrySet());

            // 排序
            Collections.sort(infoIds,
                    new Comparator<Map.Entry<String, Object>>() {
                        @Override
                        public int compare(
                                Map.Entry<String, Object> o1,
                                Map.Entry<String, Object> o2) {
                            return Integer.parseInt(o1.getKey())
                                    - Integer.parseInt(o2.getKey());
                        }
                    });

            // 排序后
            for (int i = 0; i < infoIds.size(); i++) {
                Map.Entry<String, Object> entry = infoIds.get(i);
                String key = entry.getKey();
                LiveTypeItem value = (LiveTypeItem) entry.getValue();
                // A type with an empty data map gets no tab and no page, so a page index can
                // differ from its type's position. Each new page takes the current isGrid.
                if(value.data.size() > 0) {
                    liveTitles.add(value.livetype_name);
                    liveFragmentsList.add(LiveListFragment.newInstance(key, value, isGrid));
                }
            }
        }

        // The adapter is set before the tabs are built, because initTextView reads
        // mPager.getCurrentItem for currIndex.
        initViewPager();
        initTextView(0);

        // The pull-to-refresh header is closed, and the empty view is shown exactly when no
        // category produced a page.
        mPtrFrame.refreshComplete();
        mEmptyView.setVisibility(liveFragmentsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

}
