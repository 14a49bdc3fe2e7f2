/*
 * Displays live channels as image cells that show only each channel's logo, loaded from its logo
 * address into a drawee view held in the row's tag.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.LiveChannelDO;

import java.util.List;

public class LiveAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	List<LiveChannelDO> mList = null;

	public LiveAdapter(LayoutInflater inflater, List<LiveChannelDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list renders as empty; setData swaps the list but does not refresh the view by
		// itself.
		return mList==null ? 0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressWarnings("unchecked")
	public void setData(List<LiveChannelDO> list) {
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_category, parent, false);
			holder = new LiveViewHolder();
			assert view != null;
			holder.imageView = (SimpleDraweeView) view.findViewById(R.id.channelImg);
			view.setTag(holder);
		} else {
			holder = (LiveViewHolder) view.getTag();
		}
		LiveChannelDO live = mList.get(position);
		// Each bind sets the image again, so a recycled cell replaces the previous channel's logo.
		Uri uri = Uri.parse(live.logo);
		holder.imageView.setImageURI(uri);
		return view;
	}

	class LiveViewHolder {
		SimpleDraweeView imageView;
	}
}
