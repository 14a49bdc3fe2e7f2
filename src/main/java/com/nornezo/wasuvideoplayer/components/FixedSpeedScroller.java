/*
 * Scroller that gives every page turn the same length: 250 ms unless setmDuration changes it.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滚动时长的Scroller，用于控制ViewPager翻页速度
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * Milliseconds, read on each startScroll call, so a change takes effect from the next scroll.
	 */
	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// 忽略传入的时长，始终使用mDuration
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int time) {
		mDuration = time;
	}
}
