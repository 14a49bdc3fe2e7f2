/*
 * Serves a caller-supplied list of fragments as ViewPager pages, returning each fragment by its
 * position; the page count follows the list size.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 列表页（最新/最热、直播分类）的Fragment分页适配器
 */
public class AssertListFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragmentsList = null;
	/**
	 * 直播页当前是否为宫格显示
	 */
	private boolean isGrid = false;

	public AssertListFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.mFragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentsList.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so getItem is never asked for a position and cannot throw
		// on the null list.
		return mFragmentsList == null ? 0 : mFragmentsList.size();
	}

	public void setGrid(boolean isGrid) {
		this.isGrid = isGrid;
	}
}
