/*
 * A GridView that listens to its own scrolling, set up by every constructor, and calls the
 * listener's onMore when a scroll comes to rest with the last item showing, e.g. position 17 of 18
 * items. The isLoadingMore flag blocks repeat calls until onMoreComplete clears it, so the owner
 * must call that after each load.
 */
package com.nornezo.wasuvideoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 滑到底部时加载更多的 GridView
 */
public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

	/**
	 * 加载更多监听
	 */
	public interface OnRefreshListener {
		void onMore();
	}

	private OnRefreshListener mOnRefreshListener;
	/** 正在加载更多, 直到 onMoreComplete() */
	private boolean isLoadingMore = false;

	public LoadMoreGridView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public LoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 本次加载更多结束, 之后再滑到底部可以再次加载
	 */
	public void onMoreComplete() {
		isLoadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滑动且最后一项可见时加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoadingMore
				&& mOnRefreshListener != null && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// Set before the callback, so an idle event raised during onMore cannot call it again.
			isLoadingMore = true;
			mOnRefreshListener.onMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
