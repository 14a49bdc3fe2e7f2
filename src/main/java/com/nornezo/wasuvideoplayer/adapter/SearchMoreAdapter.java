/*
 * Lists search results one per cell in a three-column grid, showing name, class label and picture
 * for each ListAmuseDO. The list and its type tag are set together by the constructor or setData,
 * and getType returns the tag the adapter currently holds.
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
 * 搜索结果页面 Adapter
 * 
 * 
 */
public class SearchMoreAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	List<ListAmuseDO> mList = null;
	String mType = "";

	/**
	 * Cell sizes come from the screen width minus a margin m of Tools.dip2px(40), split into three
	 * columns; with a screen width of 1080 and m of 120, width is 960 / 3 = 320, height is 960 *
	 * 171 / 318 = 516 and subheight is 960 * 141 / 318 = 425 after integer truncation.
	 */
	private int sixwidth = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) / 3;
	private int sixheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 171 / 318;
	private int sixsubheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 141 / 318;

	public SearchMoreAdapter(LayoutInflater inflater, List<ListAmuseDO> list,
			String type) {
		mInflater = inflater;
		mList = list;
		mType = type;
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
	 * Replaces the list and its type together without notifying the view.
	 */
	public void setData(List<ListAmuseDO> list, String type) {
		mList = list;
		mType = type;
	}

	public String getType() {
		return mType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SmViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_more_item, parent,
					false);
			holder = new SmViewHolder();

			holder.title = (TextView) convertView
					.findViewById(R.id.search_more_title);
			holder.type = (TextView) convertView
					.findViewById(R.id.search_more_type);
			holder.pic = (SimpleDraweeView) convertView
					.findViewById(R.id.search_more_pic);
			holder.one = (LinearLayout) convertView
					.findViewById(R.id.search_one);
			holder.subone = (FrameLayout) convertView.findViewById(R.id.search_one_sub);

			holder.one.getLayoutParams().width = sixwidth;
			holder.one.getLayoutParams().height = sixheight;
			convertView.setTag(holder);
		} else {
			holder = (SmViewHolder) convertView.getTag();
		}

		// The sub frame height is reset on every bind, while the outer cell size is set only when
		// the view is inflated.
		holder.subone.getLayoutParams().height = sixsubheight;
		holder.title.setText(mList.get(position).name);
		holder.type.setText(mList.get(position).clas);

		// A non-empty intropic takes precedence over pic as the image source.
		String pic = mList.get(position).pic;
		if (mList.get(position).intropic != null
				&& mList.get(position).intropic.length() > 0) {
			pic = mList.get(position).intropic;
		}
		holder.pic.setImageURI(Uri.parse(pic));
		return convertView;
	}

	class SmViewHolder {
		TextView title;
		TextView type;
		SimpleDraweeView pic;

		LinearLayout one;
		FrameLayout subone;
	}
}
