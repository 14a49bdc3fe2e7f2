/*
 * Feeds one list that mixes settings entries with a play-history block. Position 0 is the first
 * settings item, the next positions are history records, and the rest map back into the settings
 * list. getItem does this index mapping and getView picks a layout from the returned object's
 * type, so both lists must keep this ordering. Settings rows set icon, title, an optional coloured
 * description and divider lines from item flags; history rows show picture, title, progress text
 * and a VIP mark.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.MyItemDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.List;

public class MyFragmentAdapter extends BaseAdapter {

	private List<PlayHistoryDO> mHistoryList = null;
	private Context mContext = null;
	/**
	 * 消息
	 */
	public static final int SELECT_MAP = 1;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param list
	 * @param items
	 */
	public MyFragmentAdapter(Context context, List<PlayHistoryDO> list, List<MyItemDO> items) {
		mContext = context;
		mHistoryList = list;
		mItems = items;
	}

	List<MyItemDO> mItems;

	@Override
	public int getCount() {

		// The row count is the sum of both lists, each counted as 0 when null.
		return (mHistoryList == null ? 0 : mHistoryList.size()) + (mItems == null ? 0 : mItems.size());
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		// With 3 history records and 4 items: 0 maps to items[0], 1 to 3 map to history[0..2], 4
		// to items[1] and 6 to items[3]. Position 0 needs a non-empty items list.
		if (position == 0) {
			object = mItems.get(0);
		} else {
			int size = 0;
			// A null history list counts as size 0, so position 1 maps straight to items[1].
			if (mHistoryList != null)
				size = mHistoryList.size();
			if (position <= size) {
				object = mHistoryList.get(position - 1);
			} else {
				object = mItems.get(position - size);
			}
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = getItem(position);
		// A new row is inflated on every call and convertView is not reused, so each row's layout
		// simply follows its item type.
		View v = null;
		if (object instanceof MyItemDO) {
			v = LayoutInflater.from(mContext).inflate(R.layout.item_fav_setting, parent, false);
			MyItemDO item = (MyItemDO) object;
			ImageView imgv_icon = (ImageView) v.findViewById(R.id.imgv_icon);
			imgv_icon.setImageResource(item.icon_resource_id);
			TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
			txt_title.setText(item.name);
			TextView txt_desc = (TextView) v.findViewById(R.id.txt_desc);
			if (TextUtils.isEmpty(item.desc)) {
				txt_desc.setVisibility(View.GONE);
			} else {
				txt_desc.setVisibility(View.VISIBLE);
				txt_desc.setText(item.desc);
				// desc_color is read as a colour resource id; zero or below keeps the layout's own
				// colour.
				if (item.desc_color > 0) {
					txt_desc.setTextColor(mContext.getResources().getColor(item.desc_color));
				}
			}
			// Items with an empty name hide both the icon and the arrow, leaving a plain
			// spacer-like row.
			if(StringUtils.isEmpty(item.name)){
				v.findViewById(R.id.imgv_icon).setVisibility(View.GONE);
				v.findViewById(R.id.imgv_next).setVisibility(View.GONE);
			}
			// isTop shows both top divider lines.
			if (item.isTop) {
				View line_top1 = (View) v.findViewById(R.id.line_top1);
				line_top1.setVisibility(View.VISIBLE);
				View line_top2 = (View) v.findViewById(R.id.line_top2);
				line_top2.setVisibility(View.VISIBLE);
			}
			// isBottom swaps to the second bottom line. hasChild is checked afterwards and shows
			// only the third, so it wins when both flags are set.
			if (item.isBottom) {
				View line_bottom1 = (View) v.findViewById(R.id.line_bottom1);
				line_bottom1.setVisibility(View.GONE);
				View line_bottom2 = (View) v.findViewById(R.id.line_bottom2);
				line_bottom2.setVisibility(View.VISIBLE);
			}

			if (item.hasChild) {
				View line_bottom1 = (View) v.findViewById(R.id.line_bottom1);
				line_bottom1.setVisibility(View.GONE);
				View line_bottom2 = (View) v.findViewById(R.id.line_bottom2);
				line_bottom2.setVisibility(View.GONE);
				View line_bottom3 = (View) v.findViewById(R.id.line_bottom3);
				line_bottom3.setVisibility(View.VISIBLE);
			}

		} else {
			v = LayoutInflater.from(mContext).inflate(R.layout.item_history_setting, parent, false);
			SimpleDraweeView item_pic = (SimpleDraweeView) v.findViewById(R.id.item_pic);
			TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
			TextView txt_status = (TextView) v.findViewById(R.id.txt_status);
			ImageView imgv_vip = (ImageView) v.findViewById(R.id.imgv_vip);

			PlayHistoryDO item = (PlayHistoryDO) object;
			item_pic.setImageURI(Uri.parse(item.pic));
			txt_title.setText(item.name);
			int present = 0;
			if (item.duration != 0) {
				present = (int) ((item.current_time * 100) / item.duration);
			}
			if (present < 95) {
				txt_status.setText("已观看" + present + "%");
			} else {
				txt_status.setText("播放完成");
			}
			txt_status.setText(Tools.playPresent(item.duration, item.current_time));
			View line_bottom1 = (View) v.findViewById(R.id.line_bottom1);
			View line_bottom2 = (View) v.findViewById(R.id.line_bottom2);
			// Because of the leading settings row, the last history record sits at position equal
			// to the history size, and only that row gets the closing divider.
			if (position == mHistoryList.size()) {
				line_bottom1.setVisibility(View.GONE);
				line_bottom2.setVisibility(View.VISIBLE);
			} else {
				line_bottom1.setVisibility(View.VISIBLE);
				line_bottom2.setVisibility(View.GONE);
			}
			// Only charge equal to 1 shows the VIP mark.
			if (1 == item.charge) {
				imgv_vip.setVisibility(View.VISIBLE);
			} else {
				imgv_vip.setVisibility(View.GONE);
			}
		}
		return v;
	}

	class HViewHolder {
		TextView title;
	}
}
