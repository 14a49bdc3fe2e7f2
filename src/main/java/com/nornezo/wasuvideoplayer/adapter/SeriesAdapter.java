/*
 * Lists series in a three-column grid, one ListAmuseDO per cell with name, update label and intro
 * picture. Cell sizes follow the same screen-width formula as the search-more grid and are applied
 * once when a view is inflated.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.List;

/**
 * 电视剧 Adapter
 * 
 * 
 */
public class SeriesAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	List<ListAmuseDO> mList = null;

	/**
	 * With m = Tools.dip2px(40), a screen width of 1080 and m of 120 give width 320, height 960 *
	 * 171 / 318 = 516 and subheight 960 * 141 / 318 = 425, each truncated once at the end.
	 */
	private int sixwidth = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) / 3;
	private int sixheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 171 / 318;
	private int sixsubheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 141 / 318;

	public SeriesAdapter(LayoutInflater inflater, List<ListAmuseDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list only; the caller decides when the view is redrawn.
	 */
	public void setData(List<ListAmuseDO> list) {
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category_series,
					parent, false);
			holder = new SViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.item_series_name);
			holder.update = (TextView) convertView
					.findViewById(R.id.item_series_upate);
			holder.imageView = (SimpleDraweeView) convertView
					.findViewById(R.id.item_series_pic);
			holder.one = (LinearLayout) convertView
					.findViewById(R.id.item_series_ly);
			holder.subone = (FrameLayout) convertView.findViewById(R.id.item_series_sub);

			holder.one.getLayoutParams().width = sixwidth;
			holder.one.getLayoutParams().height = sixheight;
			holder.subone.getLayoutParams().height = sixsubheight;

			convertView.setTag(holder);
		} else {
			holder = (SViewHolder) convertView.getTag();
		}

		// The update label is hidden when dramadata equals the empty string and otherwise shows
		// serialize; because rows are recycled, both branches set visibility explicitly.
		if ("".equals(mList.get(position).dramadata)) {
			holder.update.setVisibility(View.GONE);
		} else {
			holder.update.setText(mList.get(position).serialize);
			holder.update.setVisibility(View.VISIBLE);
		}

		holder.name.setText(mList.get(position).name);
		// Only intropic is used as the image, whereas the search-more grid falls back to pic.
		holder.imageView.setImageURI(Uri.parse(mList.get(position).intropic));
		return convertView;
	}

	class SViewHolder {
		TextView name;
		TextView update;
		SimpleDraweeView imageView;

		LinearLayout one;
		FrameLayout subone;
	}
}
