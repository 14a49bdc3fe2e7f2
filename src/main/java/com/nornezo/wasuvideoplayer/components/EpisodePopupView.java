/*
 * Shows a drop-down list of episode numbers under an anchor view and passes row taps to the
 * caller's listener. The constructor inflates the layout and fills a ListView through the inner
 * adapter, which draws one numbered row per array entry. setPos marks one row with a red
 * background and redraws the list. Each toggle either shows the popup below the anchor or
 * dismisses it.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.Tools;

public class EpisodePopupView {
	private Activity thisActivity;

	private View popupView = null;
	private PopupWindow mPopupWindow = null;
	private String[] mList = null;
	private ListView listView = null;
	private MyArrayAdapter adapter = null;

	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Passes the position through unchanged, so position 0 is the row labelled 1.
	 */
	private AdapterView.OnItemClickListener popupItemCLickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(parent, view, position, id);
			}
		}
	};

	public EpisodePopupView(Activity context, String[] list,
			AdapterView.OnItemClickListener listener) {
		thisActivity = context;
		itemClickListener = listener;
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
		popupView = LayoutInflater.from(thisActivity).inflate(
				R.layout.pop_episode, null);

		listView = (ListView) popupView.findViewById(R.id.pop_epi_listview);
		adapter = new MyArrayAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(popupItemCLickListener);
		popupView.setVisibility(View.INVISIBLE);
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * pos is zero-based: setPos(2) highlights the row labelled 3. notifyDataSetChanged makes the
	 * visible rows redraw their backgrounds.
	 */
	public void setPos(int pos) {
		if (adapter != null) {
			adapter.setPos(pos);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The default offset moves the popup 14 dp up, converted to pixels by Tools.dip2px, so its top
	 * overlaps the anchor's lower edge.
	 */
	public void togglePopupView(View parent) {
		togglePopupView(parent, 0, Tools.dip2px(MyApplication.context, -14));
	}

	public void togglePopupView(View parent, int x, int y) {
		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				popupView.setVisibility(View.VISIBLE);
				mPopupWindow.showAsDropDown(parent, x, y);
			} else {
				popupView.setVisibility(View.INVISIBLE);
				mPopupWindow.dismiss();
			}
		}
	}

	class MyArrayAdapter extends BaseAdapter {

		/**
		 * Zero-based index of the highlighted row. It starts at 0, so the first episode is marked
		 * until setPos is called.
		 */
		private int mPos = 0;
		private LayoutInflater inflater = LayoutInflater
				.from(thisActivity);

		public void setPos(int pos) {
			mPos = pos;
		}

		@Override
		public int getCount() {
			// A null array counts as 0 rows, so the list is simply empty.
			return mList == null ? 0 : mList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its ViewHolder when the ListView supplies one, and
			// inflates only for new rows.
			View view = convertView;
			ViewHolder vh;
			if (view == null) {
				view = this.inflater.inflate(R.layout.pop_episode_item, parent,
						false);
				vh = new ViewHolder();
				vh.textView = (TextView) view
						.findViewById(R.id.pop_epi_itemname);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			// Labels are 1-based: position 0 shows "1".
			vh.textView.setText((position + 1) + "");

			// Both branches set a background, so a recycled row that was highlighted loses the red
			// one.
			if (position == mPos) {
				vh.textView.setBackgroundResource(R.drawable.dld_middle_red);
			} else {
				vh.textView.setBackgroundResource(R.drawable.dld_middle);
			}
			return view;
		}

		class ViewHolder {
			TextView textView;
		}
	}
}
