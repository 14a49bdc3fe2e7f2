/*
 * Feeds a list view where each row shows two search results side by side, taken from a flat list
 * of ListAmuseDO items. getCount turns the item count into a row count and stores the item count
 * in size, which getView then uses to tell a full row from a single-item row, so getView relies on
 * getCount having run for the current list. Tapping a picture converts its item to an AssetItem
 * with changeData and pushes panel 25 with that item, its info string and a fixed category.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.Tools;
import com.nornezo.wasuvideoplayer.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页面(half) Adapter
 *
 */
public class SearchAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	List<ListAmuseDO> mList = null;
	/**
	 * Item count cached by getCount; getView compares row positions against it.
	 */
	int size = 0;

	/**
	 * Cell sizes come from the screen width minus a margin m of Tools.dip2px(30), split into two
	 * columns; with a screen width of 1080 and m of 90, width is 990 / 2 = 495, height is 990 *
	 * 135 / 330 = 405 and subheight is 990 * 96 / 330 = 288, each truncated only once at the end
	 * because multiplication comes first.
	 */
	private int width = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) / 2;
	private int height = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) * 135 / 330;
    private int subheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) * 96 / 330;

	public SearchAdapter(LayoutInflater inflater, List<ListAmuseDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mList == null) {
			count = 0;
		} else {
			// Rows are the item count halved and rounded up: 5 items give 2 + 1 = 3 rows, 4 items
			// give 2.
			size = mList.size();
			count = size / 2;
			if (size % 2 != 0) {
				count = count + 1;
			}
		}
		return count;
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
	 * Replaces the list only; size is refreshed at the next getCount call.
	 */
	public void setData(List<ListAmuseDO> list) {
		mList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		SearchViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_item, parent, false);
			holder = new SearchViewHolder();

			holder.pic = (SimpleDraweeView) convertView
					.findViewById(R.id.search_other_one_pic);
			holder.title = (TextView) convertView
					.findViewById(R.id.search_other_one_title);
			holder.pic2 = (SimpleDraweeView) convertView
					.findViewById(R.id.search_other_two_pic);
			holder.title2 = (TextView) convertView
					.findViewById(R.id.search_other_two_title);
			holder.one = (LinearLayout) convertView.findViewById(R.id.recommend_two_one);
			holder.two = (LinearLayout) convertView.findViewById(R.id.recommend_two_two);
			holder.subone = (FrameLayout) convertView.findViewById(R.id.recommend_two_one_sub);
			holder.subtwo = (FrameLayout) convertView.findViewById(R.id.recommend_two_two_sub);
			
			// Sizes are set once per inflated view, since recycled views keep their layout params.
			holder.one.getLayoutParams().width = width;
			holder.one.getLayoutParams().height = height;
			holder.two.getLayoutParams().width = width;
			holder.two.getLayoutParams().height = height;
			holder.subone.getLayoutParams().height = subheight;
			holder.subtwo.getLayoutParams().height = subheight;

			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}

		// True only for the last row of an odd-length list: with 5 items, row 2 gives (2 + 1) * 2
		// = 6 > 5, so item 4 is shown alone and the second slot is cleared, since a recycled view
		// may still hold an earlier row's second item.
		if ((position + 1) * 2 > size) {
			holder.title2.setText("");
			holder.pic2.setImageURI(null);
			holder.pic2.setOnClickListener(null);
			holder.title.setText(Util.getContent(mList.get(position * 2).name));
			holder.pic.setImageURI(Uri.parse(mList.get(position * 2).pic));

			holder.pic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bd = new Bundle();
					// The listener reads mList at tap time through the captured pos, not the item
					// seen at bind time.
					bd.putString("url", mList.get(pos * 2).info);
					bd.putSerializable("DETAIL", changeData(mList.get(pos * 2)));
					bd.putSerializable("DATA",
							Constants.getCategory("资讯", null, null));
					PanelManage.getInstance().PushView(25, bd);
				}
			});
		} else {
			holder.title.setText(Util.getContent(mList.get(position * 2).name));
			holder.pic.setImageURI(Uri.parse(mList.get(position * 2).pic));

			holder.pic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bd = new Bundle();
					bd.putString("url", mList.get(pos * 2).info);
					bd.putSerializable("DETAIL", changeData(mList.get(pos * 2)));
					bd.putSerializable("DATA",
							Constants.getCategory("资讯", null, null));
					PanelManage.getInstance().PushView(25, bd);
				}
			});
			// 第二个赋值
			holder.title2.setText(Util.getContent(mList.get(position * 2 + 1).name));
			holder.pic2.setImageURI(Uri.parse(mList.get(position * 2 + 1).pic));

			holder.pic2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bd = new Bundle();
					bd.putString("url", mList.get(pos * 2 + 1).info);
					bd.putSerializable("DETAIL",
							changeData(mList.get(pos * 2 + 1)));
					bd.putSerializable("DATA",
							Constants.getCategory("资讯", null, null));
					PanelManage.getInstance().PushView(25, bd);
				}
			});
		}
		return convertView;
	}

	class SearchViewHolder {
		SimpleDraweeView pic;
		TextView title;
		
		SimpleDraweeView pic2;
		TextView title2;
		
		LinearLayout one;
		LinearLayout two;
		FrameLayout subone;
		FrameLayout subtwo;
	}
	
	/**
	 * Builds the AssetItem handed to the detail panel by copying the shared fields and turning
	 * each dramadata entry into an AssetDramaItem with a 1-based episode number, so entries a and
	 * b become episodes 1 and 2. A non-empty intropic replaces pic, and name stands in when title
	 * is null or empty.
	 */
	private AssetItem changeData(ListAmuseDO obj) {
		AssetItem newItem = new AssetItem();
		newItem.title = obj.title;
		if(obj.dramadata != null && obj.dramadata.size() > 0) {
			newItem.dramadata = new ArrayList<AssetDramaItem>();
			for(int i=0; i<obj.dramadata.size(); i++) {
				AssetDramaItem d = new AssetDramaItem();
				d.episode_no = ""+(i+1);
				d.episodeid = obj.dramadata.get(i);
				newItem.dramadata.add(d);
			}
		}
		newItem.column_url = obj.column_url;
		newItem.desc = obj.desc;
		newItem.info = obj.info;
		newItem.pic = obj.pic;
		newItem.title = obj.title;
		newItem.url = obj.url;
		
		if(obj.intropic != null && obj.intropic.length() > 0) {
			newItem.pic = obj.intropic ;
		}
		if(newItem.title == null || newItem.title.length() <= 0) {
			newItem.title = obj.name;
		}
		
		return newItem;
	}

}
