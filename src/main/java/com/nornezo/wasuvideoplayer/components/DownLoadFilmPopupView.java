/*
 * Builds a focusable popup with three buttons once, in the constructor, and shows or hides it on
 * each toggle call. Each button's clicks go straight to the listener passed to the constructor,
 * which receives the clicked View and can tell the buttons apart by it.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.nornezo.wasuvideoplayer.R;

import java.util.List;

public class DownLoadFilmPopupView {
	private Activity thisActivity;

	private View popupView = null;
	private PopupWindow mPopupWindow = null;
	private List<String> mList = null;
	private Button gaoqing, biaoqing, liuchang;

	private View.OnClickListener clickListener;

	private View.OnClickListener onCLickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onClick(v);
			}
		}
	};

	public DownLoadFilmPopupView(Activity context, List<String> list,
			View.OnClickListener itemClickListener) {
		thisActivity = context;
		clickListener = itemClickListener;
		mList = list;
		initPopupView();
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	/**
	 * 第一次初始化菜单，所有控件和相关对象全部初始化,以后只能利用之前初始化的，form状态恢复
	 */
	private void initPopupView() {
		// Inflated with a null parent, so the popup's size comes from the PopupWindow's
		// WRAP_CONTENT values, not from a container.
		popupView = LayoutInflater.from(thisActivity).inflate(
				R.layout.pop_film_download, null);
		gaoqing = (Button) popupView.findViewById(R.id.gaoqing);
		biaoqing = (Button) popupView.findViewById(R.id.biaoqing);
		liuchang = (Button) popupView.findViewById(R.id.liuchang);
		gaoqing.setOnClickListener(clickListener);
		biaoqing.setOnClickListener(clickListener);
		liuchang.setOnClickListener(clickListener);
		popupView.setVisibility(View.INVISIBLE);
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		// A non-null background lets the PopupWindow handle outside touches and Back itself, so
		// with setOutsideTouchable(true) a tap outside closes it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}

	public void togglePopupView(View parent) {
		togglePopupView(parent, 0, 0);
	}

	/**
	 * Opens when hidden and closes when showing. x and y are offsets from the horizontal centre of
	 * the parent's window, and the one-argument overload passes 0 and 0. A popup closed by an
	 * outside tap is no longer showing, so the next call opens it again.
	 */
	public void togglePopupView(View parent, int x, int y) {
		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				popupView.setVisibility(View.VISIBLE);
				mPopupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, x,
						y);
			} else {
				popupView.setVisibility(View.INVISIBLE);
				mPopupWindow.dismiss();
			}
		}
	}

}
