/*
 * Hosts a two-page ViewPager of list fragments for one category, one page built with "time" and
 * one with "hot", together with a sliding tab underline and a filter popup. The category comes
 * from the fragment arguments. onCreateView wires events, builds the pager, starts an asynchronous
 * request for filter options, and then positions the underline and tab colors for the starting
 * page. When the request succeeds, filterResponseHandler builds the popup, whose option clicks go
 * to filterClickListener; that listener updates the selection fields and filterMap and reloads
 * every page. Page changes move the underline, recolor the tabs, and pass filterMap with the
 * visible page's sort key to the popup.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.FilterInfo;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.AssertListFragmentPagerAdapter;
import com.nornezo.wasuvideoplayer.components.SeriesFilterPopupView2;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class AssertPagersFragment extends Fragment {
    private static final String TAG = "AssertPagersFragment";
    private Button series_filter_icon = null;
    private TextView series_filter_name = null;
    private LinearLayout filter = null;
    private ImageView ivBottomLine;
    private TextView tvTab1, tvTab2;
    private ViewPager mPager;// 页卡内容

    private Resources resources;
    CategoryDO mCategoryType;
    SeriesFilterPopupView2 filterPopupView = null;

    private ArrayList<Fragment> mFragmentsList;
    AssertListFragmentPagerAdapter mPagerAdapter;
    /**
     * Index of the page last selected. initViewPager sets it to 1 for category cid "1".
     * onPageSelected compares the new page against it to choose the animation direction, then
     * overwrites it. initWidth and initTextView read it, so it must be settled before they run.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Horizontal offset of the underline under the second tab: half the declared width of
     * layout02, filled in once by initWidth.
     */
    private int position_one;// 一号位置
    private int bottomLineWidth;
    private LinearLayout layout02;
    /**
     * Sort key handed to the popup along with filterMap. It is "time" when page 0 is visible and
     * "hot" otherwise, and it is recomputed before each setManualFilter call.
     */
    private String filterStr = "time";

    /**
     * Current filter selections. Each holds the tag of the chosen option, or "" when that
     * dimension's all-option was picked. refleshData resets area, year and type to null and
     * classes to "".
     */
    private String type = "";
    private String area = "";
    private String year = "";
    private String classes = "";

    /**
     * Maps a dimension name ("type", "area", "year", "class") to the text of its chosen option.
     * Only non-all selections are kept, and the map is passed to the popup through
     * setManualFilter.
     */
    private Map<String, String> filterMap = new HashMap<String, String>();

    /**
     * Parsed filter options. It stays null until a filter request succeeds, and while it is null
     * the filter button shows a toast instead of opening the popup.
     */
    FilterInfo mFilterInfo;

    /**
     * Stores the category under "CATEGORY" for onCreateView to read back. A category argument is
     * required, because initViewPager and getFilterData read mCategoryType.cid without a null
     * check.
     */
    public static AssertPagersFragment newInstance(CategoryDO category) {
        AssertPagersFragment fragment = new AssertPagersFragment();
        Bundle args = new Bundle();
        args.putSerializable("CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assert_pagers, null);

        ivBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
        layout02 = (LinearLayout) view.findViewById(R.id.layout02);
        mPager = (ViewPager) view.findViewById(R.id.pager);

        series_filter_icon = (Button) view.findViewById(R.id.series_filter_icon);
        series_filter_name = (TextView) view.findViewById(R.id.series_filter_name);
        filter = (LinearLayout) view.findViewById(R.id.series_filter);
        tvTab1 = (TextView) view.findViewById(R.id.tv_tab1);
        tvTab2 = (TextView) view.findViewById(R.id.tv_tab2);

        if (getArguments() != null && getArguments().containsKey("CATEGORY")) {
            mCategoryType = (CategoryDO) getArguments().getSerializable("CATEGORY");
        }
        initEvent();
        // initViewPager settles currIndex, and initWidth and initTextView then use it for the
        // starting underline offset and tab color, so this call order matters. getFilterData only
        // starts the request, and the popup appears later in the response handler.
        initViewPager();
        // 获得筛选信息
        getFilterData();
        initWidth();  //初始化动画的宽度
        initTextView(); //初始化文字
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the search button in the host activity's layout, not in this fragment's view,
        // so the activity must contain live_search.
        ImageView btnSearch = (ImageView) getActivity().findViewById(R.id.live_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PanelManage.getInstance().PushView(16, null);
            }
        });
        btnSearch.setBackgroundResource(R.drawable.btn_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics can time the page while it is visible.
        MobclickAgent.onPageStart("AssertPagersFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AssertPagersFragment");
    }

    /**
     * Switches to another category. It returns early when both the current and the new category
     * are non-null and share the same isCharge flag and cid, so a repeated call with the same
     * category does no work. Otherwise it requests new filter options, clears filterMap and
     * restores the filter button's unselected look. It then re-initializes every page with the new
     * category and reloads each one unfiltered.
     */
    public void refleshData(CategoryDO category) {
        if (this.mCategoryType != null && category != null && this.mCategoryType.isCharge == category.isCharge
                && TextUtils.equals(this.mCategoryType.cid, category.cid)) {
            return;
        }
        this.mCategoryType = category;
        // 更新筛选器
        getFilterData();
        // filterPopupView keeps the previous category's options until the new response arrives and
        // replaces it.
        filterMap.clear();
        series_filter_name.setTextColor(getResources().getColor(R.color.text_series));
        series_filter_icon.setBackgroundResource(R.drawable.series_filter_no);
        AssertListFragment fragment = null;
        // Every page is reloaded, not only the visible one, and each page is told which page is
        // currently shown.
        for (Fragment fg : mFragmentsList) {
            fragment = (AssertListFragment) fg;
            fragment.initFragment(category);
            // These resets run inside the loop. Area, year and type are passed to loadData as
            // null, not as "".
            area = null;
            year = null;
            type = null;
            classes = "";
            fragment.setCurrentIndex(mPager.getCurrentItem());
            fragment.loadData(area, year, type);
        }
    }

    private void initEvent() {
        // Logs a statistics event on every click. While mFilterInfo is null (request pending or
        // not yet successful) it only shows a waiting toast; after that it toggles the popup,
        // anchored at the button.
        filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsTools.onEvent(MyApplication.context, "Shaixuan");
                if (mFilterInfo == null) {
                    ShowMessage.TostMsg("正在获取筛选信息...");
                    return;
                }
                filterPopupView.togglePopupView(v);
            }
        });
    }

    private void initViewPager() {
        // Category cid "1" opens on the second ("hot") page instead of the first.
        if ("1".equals(mCategoryType.cid)) {
            currIndex = 1;
        }
        // Pages are created only once. If the view is recreated, the same two fragment instances
        // are reused under a new adapter.
        if (mFragmentsList == null) {
            mFragmentsList = new ArrayList<Fragment>();
            // The third argument is each page's own position. setCurrentIndex tells each page
            // which position is visible, and onPageSelected keeps that value updated on both
            // pages.
            AssertListFragment fragment1 = AssertListFragment.newInstance(mCategoryType, "time", 0);
            AssertListFragment fragment2 = AssertListFragment.newInstance(mCategoryType, "hot", 1);

            fragment1.setCurrentIndex(currIndex);
            fragment2.setCurrentIndex(currIndex);

            mFragmentsList.add(fragment1);
            mFragmentsList.add(fragment2);
        }
        // The child fragment manager makes the pages children of this fragment rather than of the
        // activity.
        mPagerAdapter = new AssertListFragmentPagerAdapter(getChildFragmentManager(), mFragmentsList, null);

        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(currIndex);
        mPager.setOnPageChangeListener(new AssertListOnPageChangeListener());

        // 判断频道是否隐藏筛选
        OnlineConfigAgent.getInstance().updateOnlineConfig(MyApplication.context);
        // COLUMN_HIDEN_FILETER is read as a comma-separated list of cids. If the current cid
        // appears in it, the filter button is hidden. An empty or absent value hides nothing, and
        // empty entries such as the middle one in "3,,5" are skipped.
        String filter_hiden = OnlineConfigAgent.getInstance().getConfigParams(MyApplication.context,
                "COLUMN_HIDEN_FILETER");
        if (!TextUtils.isEmpty(filter_hiden)) {
            boolean hiden = false;
            String[] silters = filter_hiden.split(",");
            for (String s : silters) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.equals(mCategoryType.cid)) {
                        hiden = true;
                    }
                }
            }
            if (hiden) {
                filter.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 初始化图标
     */
    private void initWidth() {
        // Reads the widths declared in the layout params, because in onCreateView the views have
        // not been measured yet. bottomLineWidth doubles as the "already measured" flag. For
        // example, a declared layout02 width of 720 gives position_one = 360.
        if (bottomLineWidth <= 0) {
            bottomLineWidth = ivBottomLine.getLayoutParams().width;
            int screenW = layout02.getLayoutParams().width;
            position_one = (int) (screenW / 2.0);
        }
        if (currIndex == 1) {
            // The animation has no duration, so starting on page 1 moves the underline
            // immediately. setFillAfter keeps it at the shifted position after the animation ends.
            Animation animation = new TranslateAnimation(0, position_one, 0, 0);
            animation.setFillAfter(true);
            ivBottomLine.startAnimation(animation);
        }
    }

    private void initTextView() {
        // Tab clicks only change the pager page. The highlighting and underline movement then
        // happen in onPageSelected.
        tvTab1.setOnClickListener(new com.nornezo.wasuvideoplayer.fragment.AssertPagersFragment.AssertListOnClickListener(0));
        tvTab2.setOnClickListener(new AssertListOnClickListener(1));
        if (currIndex == 1) {
            // Only the starting tab is highlighted here; the other tab keeps the color set in the
            // layout.
            tvTab2.setTextColor(this.getResources().getColor(R.color.recommend_title_color));
        } else {
            tvTab1.setTextColor(this.getResources().getColor(R.color.recommend_title_color));
        }
    }

    /**
     * 填充筛选器监听事件
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Handles a click on one popup option. The option's parent must be a LinearLayout
            // whose children are all TextViews: every sibling is reset to the normal color and the
            // clicked option is highlighted. The option text "全部" clears that dimension. Any other
            // option stores its tag in the matching field and its text in filterMap.
            TextView txt = (TextView) v;
            String str = txt.getText().toString();

            LinearLayout parent = (LinearLayout) txt.getParent();
            int count = parent.getChildCount();
            TextView t;
            for (int i = 0; i < count; i++) {
                t = (TextView) parent.getChildAt(i);
                t.setTextColor(getResources().getColor(R.color.text_series));
            }
            txt.setTextColor(getResources().getColor(R.color.tab_text_off));

            // The tag must be non-null. The dimension is chosen by substring, checked in the order
            // "type", "area", "year", "class", so a tag containing two of these words goes to the
            // first match.
            if (txt.getTag().toString().indexOf("type") >= 0) {
                // 全部
                if (str.equals("全部")) {
                    type = "";
                    filterMap.remove("type");
                } else {
                    type = (String) txt.getTag().toString();
                    filterMap.put("type", str);
                }
            } else if (txt.getTag().toString().indexOf("area") >= 0) {
                if (str.equals("全部")) {
                    area = "";
                    filterMap.remove("area");
                } else {
                    area = (String) txt.getTag().toString();
                    filterMap.put("area", str);
                }
            } else if (txt.getTag().toString().indexOf("year") >= 0) {
                if (str.equals("全部")) {
                    year = "";
                    filterMap.remove("year");
                } else {
                    year = (String) txt.getTag().toString();
                    filterMap.put("year", str);
                }
            } else if (txt.getTag().toString().indexOf("class") >= 0) {
                if (str.equals("全部")) {
                    classes = "";
                    filterMap.remove("class");
                } else {
                    classes = (String) txt.getTag().toString();
                    filterMap.put("class", str);
                }
            }

            // TextUtils.isEmpty treats null as empty, so the null values left by refleshData also
            // count as no selection. With nothing selected, the popup is cleared and the button is
            // restored; otherwise the popup gets filterMap plus the visible page's sort key, and
            // the button is highlighted.
            if (TextUtils.isEmpty(year) && TextUtils.isEmpty(area) && TextUtils.isEmpty(type) && TextUtils.isEmpty(classes)) {
                if (filterPopupView != null) {
                    filterPopupView.clearFilter();
                    series_filter_name.setTextColor(getResources().getColor(R.color.text_series));
                    series_filter_icon.setBackgroundResource(R.drawable.series_filter_no);
                }
            } else {
                if (filterPopupView != null) {
                    if (mPager.getCurrentItem() == 0) {
                        filterStr = "time";
                    } else {
                        filterStr = "hot";
                    }
                    filterPopupView.setManualFilter(filterMap, filterStr);
                    series_filter_name.setTextColor(getResources().getColor(R.color.tab_text_off));
                    series_filter_icon.setBackgroundResource(R.drawable.series_filter);
                }

            }

            // 刷新数据
            AssertListFragment fragment = null;
            // Every page is emptied and then reloaded. Year and class are concatenated into the
            // second argument: for example, year "year_x" and classes "class_y" give
            // "year_xclass_y", and a null year contributes "". Area and type are passed as they
            // are, including null.
            for (Fragment fg : mFragmentsList) {
                fragment = (AssertListFragment) fg;
                fragment.clearData();
                fragment.loadData(area, (year == null ? "" : year) + classes, type);
            }
        }
    };

    /**
     * Starts an asynchronous GET for the filter options of the current cid. The result is handled
     * only in filterResponseHandler, and nothing is returned here.
     */
    public void getFilterData() {
        String url = "http://clientapi.example/Phone/checkIndex/cid/" + mCategoryType.cid;
        HttpDataClient.get(url, null, filterResponseHandler);

    }

    /**
     * Only onSuccess acts. A non-null JSON body is parsed into mFilterInfo, and a new popup is
     * built with filterClickListener as its option handler, replacing any earlier popup. On
     * failure both fields keep their previous values.
     */
    private AsyncHttpResponseHandler filterResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onStart() {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
            if (responseBody != null) {
                mFilterInfo = new FilterInfo(responseBody);
                filterPopupView = new SeriesFilterPopupView2(getActivity(), mFilterInfo, filterClickListener, mCategoryType);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };

    /**
     * 标题监听事件
     */
    public class AssertListOnClickListener implements View.OnClickListener {
        /**
         * The pager page this tab selects.
         */
        private int index = 0;

        public AssertListOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);

        }
    }

    /**
     * 根据滑动刷新状态
     */
    private class AssertListOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Only a change of page moves the underline and updates both pages' current index, and
            // the page becoming visible reloads its ads. Re-selecting the current page only
            // recolors its tab. These comparisons need the old currIndex, which is why it is
            // overwritten only afterwards.
            Animation animation = null;
            switch (arg0) {
            case 0:
                if (currIndex == 1) {
                    // Slides the underline back, for example from x = 360 to 0, over the 300 ms
                    // set below.
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                    tvTab2.setTextColor(getResources().getColor(R.color.text_series));
                    if (mFragmentsList != null && mFragmentsList.get(0) != null) {
                        ((AssertListFragment) mFragmentsList.get(0)).setCurrentIndex(0);
                        ((AssertListFragment) mFragmentsList.get(1)).setCurrentIndex(0);
                        ((AssertListFragment) mFragmentsList.get(0)).loadAds();
                    }
                }
                tvTab1.setTextColor(getResources().getColor(R.color.recommend_title_color));
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, position_one, 0, 0);
                    tvTab1.setTextColor(getResources().getColor(R.color.text_series));
                    if (mFragmentsList != null && mFragmentsList.get(1) != null) {
                        ((AssertListFragment) mFragmentsList.get(0)).setCurrentIndex(1);
                        ((AssertListFragment) mFragmentsList.get(1)).setCurrentIndex(1);
                        ((AssertListFragment) mFragmentsList.get(1)).loadAds();
                    }
                }
                tvTab2.setTextColor(getResources().getColor(R.color.recommend_title_color));
                break;
            default:
                break;
            }

            currIndex = arg0;
            if (animation != null) {
                animation.setFillAfter(true);
                animation.setDuration(300);
                ivBottomLine.startAnimation(animation);
            }

            // The popup receives the new page's sort key even when no filter is selected, so a
            // later popup action matches the visible page.
            if (filterPopupView != null) {
                if (mPager.getCurrentItem() == 0) {
                    filterStr = "time";
                } else {
                    filterStr = "hot";
                }
                filterPopupView.setManualFilter(filterMap, filterStr);
            }
        }

    }

}
