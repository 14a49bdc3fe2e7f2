/*
 * Builds a drop-down filter panel with four rows of clickable text items (type, area, year,
 * class), shows or hides it under an anchor view, and recolours rows to mark the chosen item. The
 * constructor inflates the layout, fills each row from the FilterInfo lists and wraps it in a
 * focusable PopupWindow. Clicks go straight to the caller's listener, which tells items apart by
 * their tag. The caller reports its chosen filters back through setManualFilter or clearFilter,
 * which change only highlighting and the summary line, never the items or their tags.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.sdk.models.item.FilterInfo;
import com.nornezo.sdk.models.item.FilterItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CategoryDO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 分类列表的筛选下拉框：类型、地区、年代、类别各一行，每行第一项为"全部"。
 * 每个选项的tag为追加到列表地址上的筛选路径（如"/typestr/xxx"、"/area/xxx"、"/year/xxx"、"/class/xxx"），
 * 同时含有所属分组名；点击交给调用方的监听器处理。
 */
public class SeriesFilterPopupView2 {

	/**
	 * Text of the first item in each row, and also the value highlight matches to show a row as
	 * unfiltered.
	 */
	private static final String ALL = "全部";
	/**
	 * 分组名（filterMap的key），顺序与行一致
	 */
	private static final String[] GROUP_KEYS = { "type", "area", "year", "class" };
	/**
	 * 各分组选项tag的前缀
	 */
	private static final String[] TAG_PREFIXES = { "/typestr/", "/area/", "/year/", "/class/" };

	private Activity thisActivity;
	private View popupView = null;
	private PopupWindow mPopupWindow = null;
	private FilterInfo mFilterInfo;
	private View.OnClickListener filterClickListener;
	/**
	 * 类型、地区、年代、类别四行
	 */
	private LinearLayout[] mFilterRows = new LinearLayout[4];
	/**
	 * 当前筛选条件
	 */
	private LinearLayout filterRetLayout = null;
	private TextView filterRet = null;

	/**
	 * Everything is built here, so filterInfo must be non-null and its lists filled before
	 * construction.
	 */
	public SeriesFilterPopupView2(Activity thisActivity, FilterInfo filterInfo, View.OnClickListener filterClickListener,
			CategoryDO categoryType) {
		super();
		this.thisActivity = thisActivity;
		this.mFilterInfo = filterInfo;
		this.filterClickListener = filterClickListener;
		initPopupView();
	}

	private void initPopupView() {
		popupView = LayoutInflater.from(thisActivity).inflate(R.layout.filter, null);
		mFilterRows[0] = (LinearLayout) popupView.findViewById(R.id.h_filter1);
		mFilterRows[1] = (LinearLayout) popupView.findViewById(R.id.h_filter2);
		mFilterRows[2] = (LinearLayout) popupView.findViewById(R.id.h_filter3);
		mFilterRows[3] = (LinearLayout) popupView.findViewById(R.id.h_filter4);
		filterRetLayout = (LinearLayout) popupView.findViewById(R.id.ani_filter_ret_ly);
		filterRet = (TextView) popupView.findViewById(R.id.ani_filter_ret);
		filterRetLayout.setVisibility(View.GONE);

		fillRow(mFilterRows[0], TAG_PREFIXES[0], mFilterInfo.type);
		fillRow(mFilterRows[1], TAG_PREFIXES[1], mFilterInfo.area);
		fillRow(mFilterRows[2], TAG_PREFIXES[2], mFilterInfo.year);
		fillRow(mFilterRows[3], TAG_PREFIXES[3], mFilterInfo.classes);

		// The content view starts INVISIBLE; togglePopupView switches its visibility together with
		// showing and dismissing the window.
		popupView.setVisibility(View.INVISIBLE);

		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置背景为透明,否则无法关闭
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * 一行筛选项："全部"加上服务器返回的各项；没有数据的分组不显示
	 */
	private void fillRow(LinearLayout row, String prefix, List<FilterItem> items) {
		if (items == null) {
			row.setVisibility(View.GONE);
			return;
		}
		row.addView(createItem(ALL, prefix));
		for (FilterItem item : items) {
			// The tag value is the last path segment of the item URL: in the area row, url
			// ".../area/abc" gives "abc" and tag "/area/abc". A URL with no slash yields the whole
			// string, because lastIndexOf returns -1.
			String value = item.url.substring(item.url.lastIndexOf("/") + 1);
			try {
				// Percent-encodes the segment for the list address. UTF-8 is always available, so
				// the catch only logs and would keep the raw value.
				value = URLEncoder.encode(value, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			row.addView(createItem(item.key, prefix + value));
		}
		highlight(row, ALL);
	}

	private TextView createItem(String text, String tag) {
		// 10 dp converted to pixels, e.g. 20 px at density 2.0; vertical padding is half of that.
		int padding = (int) (10 * thisActivity.getResources().getDisplayMetrics().density);
		TextView txt = new TextView(thisActivity);
		txt.setText(text);
		txt.setTag(tag);
		txt.setTextSize(14);
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(padding, padding / 2, padding, padding / 2);
		txt.setOnClickListener(filterClickListener);
		return txt;
	}

	/**
	 * 选中文字为selected的项，其余恢复普通颜色
	 */
	private void highlight(LinearLayout row, String selected) {
		int count = row.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView t = (TextView) row.getChildAt(i);
			// Matching is by displayed text: each item whose text equals selected gets
			// tab_text_off and the rest get text_series. A value matching no item leaves the whole
			// row unhighlighted.
			if (t.getText().toString().equals(selected)) {
				t.setTextColor(thisActivity.getResources().getColor(R.color.tab_text_off));
			} else {
				t.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
			}
		}
	}

	/**
	 * 显示时隐藏，隐藏时显示在parentView下方
	 */
	public void togglePopupView(View parentView) {
		if (mPopupWindow != null) {
			// The open state comes from PopupWindow.isShowing, so a dismissal by an outside touch
			// is seen on the next toggle.
			if (!mPopupWindow.isShowing()) {
				popupView.setVisibility(View.VISIBLE);
				mPopupWindow.showAsDropDown(parentView, 0, 0);
			} else {
				popupView.setVisibility(View.INVISIBLE);
				mPopupWindow.dismiss();
			}
		}
	}

	/**
	 * 清除筛选：各行回到"全部"，不再显示筛选条件
	 */
	public void clearFilter() {
		for (LinearLayout row : mFilterRows) {
			highlight(row, ALL);
		}
		filterRetLayout.setVisibility(View.GONE);
	}

	/**
	 * 按filterMap（分组名 -> 选中的文字）设置各行选中项，并显示当前筛选条件和排序（time最新，hot最热）
	 */
	public void setManualFilter(Map<String, String> filterMap, String sort) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < GROUP_KEYS.length; i++) {
			// Entry i of GROUP_KEYS belongs to row i, so the two arrays and mFilterRows must keep
			// the same order; a missing key highlights 全部.
			String value = filterMap.get(GROUP_KEYS[i]);
			highlight(mFilterRows[i], value == null ? ALL : value);
			if (value != null) {
				sb.append(value).append(" / ");
			}
		}
		// Checked after highlighting, so the rows are reset even when nothing is chosen. A map
		// holding only keys outside GROUP_KEYS still shows the line, with just the sort word.
		if (filterMap.isEmpty()) {
			filterRetLayout.setVisibility(View.GONE);
			return;
		}
		// Example: type "A" and year "B" with sort "hot" give "A / B / 最热"; any other sort,
		// including null, reads 最新.
		sb.append("hot".equals(sort) ? "最热" : "最新");
		filterRet.setText(sb.toString());
		filterRetLayout.setVisibility(View.VISIBLE);
	}
}
