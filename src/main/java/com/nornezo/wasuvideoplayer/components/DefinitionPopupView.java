/*
 * Builds a dropdown PopupWindow that lists playback definitions as rows with fixed labels. Item
 * clicks are passed to the listener given to the constructor, and togglePopupView shows the popup
 * below an anchor or dismisses it. The list passed in only sets how many rows appear; its entries
 * are never read.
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
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.List;

public class DefinitionPopupView{

	private Activity thisActivity;
	private View popupView = null;
	private PopupWindow mPopupWindow = null;
	private List<CategoryDO> mList = null;
	private ListView listView = null;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Forwards to the caller's listener; when that listener is null, clicks are ignored.
	 */
	private AdapterView.OnItemClickListener popupItemCLickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (itemClickListener != null)
				itemClickListener.onItemClick(parent, view, position, id);
		}
	};

	public DefinitionPopupView(Activity thisActivity,List<CategoryDO> list, AdapterView.OnItemClickListener itemClickListener) {
		super();
		this.thisActivity = thisActivity;
		this.itemClickListener = itemClickListener;
		this.mList = list;
		initPopupView();
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	private void initPopupView() {
		popupView = LayoutInflater.from(thisActivity).inflate(R.layout.pop_definition, null);
		listView = (ListView) popupView.findViewById(R.id.pop_defi_listview);
		
		MyArrayAdapter adapter = new MyArrayAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(popupItemCLickListener);

		popupView.setVisibility(View.INVISIBLE);

		// Sized to its content in both directions, unlike the full-width category popup; the final
		// true makes it focusable.
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置背景为透明,否则无法关闭
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}

	public void togglePopupView(View parentView) {
		// The default vertical offset is Tools.dip2px of -14 instead of 0, and the horizontal
		// offset is 0.
		togglePopupView(parentView, 0, Tools.dip2px(MyApplication.context, -14));
	}

	/**
	 * Shows when hidden and dismisses when showing; popupView is made visible only while the popup
	 * is shown.
	 */
	public void togglePopupView(View parentView, int xOff, int yOff) {
		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				popupView.setVisibility(View.VISIBLE);
				mPopupWindow.showAsDropDown(parentView, xOff, yOff);
			} else {
				popupView.setVisibility(View.INVISIBLE);
				mPopupWindow.dismiss();
			}
		}
	}

	class MyArrayAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyArrayAdapter() {
			this.inflater = LayoutInflater.from(thisActivity);
		}

		@Override
		public int getCount() {
			// A null list still yields three rows, matching the three fixed labels in getView.
			return mList == null ? 3 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; the click listener gets the position and id
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			if (v == null) {
				v = inflater.inflate(R.layout.pop_defi_item, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) v.findViewById(R.id.pop_defi_itemname);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Labels depend only on position, so a row past 2 keeps whatever text its layout or
			// recycled view already had.
			switch (position) {
			case 0:
				holder.textView.setText("高清");
				break;
			case 1:
				holder.textView.setText("标清");
				break;
			case 2:
				holder.textView.setText("流畅");
				break;
			}
			return v;
		}

		class ViewHolder {
			TextView textView;
		}
	}
}
