/*
 * Lays out series entries as cells sized from the screen width, each showing a name and a cover
 * image loaded from its intropic address. The sizes are computed once per adapter and applied only
 * when a cell is first inflated, so recycled cells keep them. The update label is hidden on every
 * bind, so no cell ever shows it.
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

public class FilmAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	List<ListAmuseDO> mList = null;
	/**
	 * Width left after subtracting 40dp, split into three columns by integer division; for
	 * example, 1000px remaining gives 333px per cell. Constants.screen_width must already be set
	 * when the adapter is created.
	 */
	private int sixwidth = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) / 3;
	/**
	 * Height keeps a 171:318 ratio to the full remaining width, not to the cell width, so 1000px
	 * gives 171000/318 = 537px.
	 */
	private int sixheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 171 / 318;

	/**
	 * The inner frame uses 141/318 of the same width, so 1000px gives 141000/318 = 443px, leaving
	 * the rest of the cell height below it.
	 */
	private int sixsubheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 141 / 318;

	public FilmAdapter(LayoutInflater inflater, List<ListAmuseDO> list) {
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

	public void setData(List<ListAmuseDO> list) {
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FViewHolder holder = null;
		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.item_category_series, parent,
					false);
			holder = new FViewHolder();
			holder.name = (TextView) view.findViewById(R.id.item_series_name);
			holder.update = (TextView) view
					.findViewById(R.id.item_series_upate);
			holder.imageView = (SimpleDraweeView) view
					.findViewById(R.id.item_series_pic);
			holder.one = (LinearLayout) view.findViewById(R.id.item_series_ly);
			holder.subone = (FrameLayout) view
					.findViewById(R.id.item_series_sub);
			// Applied only on first inflation; recycled cells already carry these sizes from when
			// they were created.
			holder.one.getLayoutParams().width = sixwidth;
			holder.one.getLayoutParams().height = sixheight;
			holder.subone.getLayoutParams().height = sixsubheight;
			view.setTag(holder);
		} else {
			holder = (FViewHolder) view.getTag();
		}
		holder.update.setVisibility(View.GONE);
		ListAmuseDO data = mList.get(position);
		holder.name.setText(data.name);
		Uri uri = Uri.parse(data.intropic);
		holder.imageView.setImageURI(uri);
		return view;
	}

	class FViewHolder {
		SimpleDraweeView imageView;
		TextView name;
		TextView update;
		LinearLayout one;
		FrameLayout subone;
	}
}
