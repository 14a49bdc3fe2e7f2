/*
 * Pages through a fixed list of prebuilt views, adding each one to the container when the pager
 * instantiates it and removing it when the page is destroyed; the view itself is the page key.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 详情页（简介/剧集/相关）的ViewPager适配器，每页为列表中的一个View
 */
public class DetailViewPagerAdapter extends PagerAdapter {

	private List<View> mViewList = null;

	public DetailViewPagerAdapter(List<View> views) {
		this.mViewList = views;
	}

	@Override
	public int getCount() {
		return mViewList == null ? 0 : mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		// A view can have only one parent, so destroyItem must remove it before the same page can
		// be instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
