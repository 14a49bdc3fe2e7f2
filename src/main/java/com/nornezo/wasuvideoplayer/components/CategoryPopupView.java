/*
 * Builds a dropdown PopupWindow that holds a grid of categories, with the entry at mIndex drawn in
 * its highlighted style. Clicks on grid items are passed on to the listener given to the
 * constructor, and tapping the shadow area or outside the popup dismisses it. togglePopupView
 * shows the popup below an anchor or dismisses it, and the optional arrow image switches to its
 * pressed state on show and back on every dismiss.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CategoryDO;

import java.util.List;

public class CategoryPopupView{

	private Activity thisActivity;
	private View popupView = null;
	private PopupWindow mPopupWindow = null;
	private List<CategoryDO> mList = null;
	private GridView gridview = null;
	private int mIndex = 0;
	private AdapterView.OnItemClickListener itemClickListener;
	private ImageView imgvRow;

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

	/**
	 * mIndex is the grid position drawn as selected; imageView is the arrow to switch and may be
	 * null.
	 */
	public CategoryPopupView(Activity thisActivity, ImageView imageView, List<CategoryDO> list, AdapterView.OnItemClickListener itemClickListener, int mIndex) {
		super();
		this.thisActivity = thisActivity;
		this.itemClickListener = itemClickListener;
		this.mList = list;
		this.mIndex = mIndex;
		this.imgvRow = imageView;
		initPopupView();
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	private void initPopupView() {
		popupView = LayoutInflater.from(thisActivity).inflate(R.layout.category_pop, null);
		gridview = (GridView) popupView.findViewById(R.id.grid_pop);
		// Tapping the shadow area outside the grid dismisses the popup.
		FrameLayout shadow = (FrameLayout) popupView.findViewById(R.id.pop_shadow);
        shadow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
        
		MyArrayAdapter adapter = new MyArrayAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(popupItemCLickListener);

		// Hidden until togglePopupView shows the popup.
		popupView.setVisibility(View.INVISIBLE);

		// Full width and content height; the final true makes the window focusable.
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置背景为透明,否则无法关闭
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		// Runs on every dismiss, whether from the shadow, an outside touch or the toggle, so the
		// arrow always returns to its normal image.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (imgvRow != null)
					imgvRow.setImageResource(R.drawable.sanjiaoxing);
			}
		});
	}

	public void togglePopupView(View parentView) {
		togglePopupView(parentView, 0, 0);
	}

	/**
	 * Shows when hidden and dismisses when showing; the offsets are passed to showAsDropDown
	 * relative to the anchor.
	 */
	public void togglePopupView(View parentView, int xOff, int yOff) {
		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				popupView.setVisibility(View.VISIBLE);
				mPopupWindow.showAsDropDown(parentView, xOff, yOff);
				if (imgvRow != null)
					imgvRow.setImageResource(R.drawable.sanjiaoxing_p);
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
			// A null list yields an empty grid.
			return mList == null ? 0 : mList.size();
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
				v = inflater.inflate(R.layout.item_category_main, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) v.findViewById(R.id.cate_main_icon);
				holder.textView = (TextView) v.findViewById(R.id.cate_main_name);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.textView.setText(mList.get(position).name);
			// The selected position uses iconId_y and the tab_text_off color, and every other
			// position uses iconId and text_series, so recycled views are always fully restyled.
			if(position==mIndex){
				holder.imageView.setImageResource(mList.get(position).iconId_y);
				holder.textView.setTextColor(MyApplication.context.getResources().getColor(R.color.tab_text_off));
			}else{
				holder.imageView.setImageResource(mList.get(position).iconId);
				holder.textView.setTextColor(MyApplication.context.getResources().getColor(R.color.text_series));
			}

			return v;
		}

		class ViewHolder {
			ImageView imageView;
			TextView textView;
		}
	}
}
