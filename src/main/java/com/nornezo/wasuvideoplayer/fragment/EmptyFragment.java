/*
 * Fragment with no state that only inflates fragment_empty; newInstance attaches an empty argument
 * Bundle.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornezo.wasuvideoplayer.R;

/**
 * 空白占位Fragment：详情数据返回前放在播放器下方
 */
public class EmptyFragment extends BaseFragment {

	public static EmptyFragment newInstance() {
		EmptyFragment f = new EmptyFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes on the layout's root are not applied against
		// the container.
		return inflater.inflate(R.layout.fragment_empty, null);
	}
}
