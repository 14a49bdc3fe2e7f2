/*
 * Shows each drama episode's number in a cell and gives the cell whose episodeid matches the
 * stored selection id the item_episode_border_p background, all others item_episode_border_n.
 * setSelected changes which id is matched, and the new choice appears when rows are next bound.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.wasuvideoplayer.R;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	private String mSelectId;
	List<AssetDramaItem> mDramadata = null;

	public EpisodeAdapter(LayoutInflater inflater, String selects,
			List<AssetDramaItem> data) {
		mInflater = inflater;
		mSelectId = selects;
		mDramadata = data;
	}

	@Override
	public int getCount() {
		// The data list must be non-null; unlike the other adapters there is no empty fallback
		// here.
		return mDramadata.size();
	}

	public void setSelected(String selected) {
		mSelectId = selected;
	}

	@Override
	public Object getItem(int position) {
		return mDramadata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_episode, null);
			holder = new EpViewHolder();
			holder.num = (TextView) view.findViewById(R.id.episode_num);
			view.setTag(holder);
		} else {
			holder = (EpViewHolder) view.getTag();
		}
		AssetDramaItem drama = mDramadata.get(position);
		holder.num.setText(drama.episode_no);

		// mSelectId must be non-null since equals is called on it; a null episodeid simply never
		// matches.
		if (mSelectId.equals(drama.episodeid)) {
			holder.num.setBackgroundResource(R.drawable.item_episode_border_p);
		} else {
			holder.num.setBackgroundResource(R.drawable.item_episode_border_n);
		}

		return view;
	}

	class EpViewHolder {
		TextView num;
	}
}
