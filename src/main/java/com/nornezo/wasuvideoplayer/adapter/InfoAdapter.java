/*
 * Binds each entry's name and picture address to a row of the item_info_detail layout, reusing row
 * views through a holder stored in their tag.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;

import java.util.List;

public class InfoAdapter extends BaseAdapter{
	private List<ListAmuseDO> mList = null;
	private LayoutInflater mInflater = null;

	public InfoAdapter(LayoutInflater inflater,
			 List<ListAmuseDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList==null? 0 : mList.size();
	}
	/**
	 * Only swaps the list reference; the list view shows the change once the adapter is notified.
	 */
	@SuppressWarnings("unchecked")
	public void setData(List<ListAmuseDO> list) {
		mList = list;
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
		InfoViewHolder holder = null;
		View view = convertView;
		if(view == null){
			view = mInflater.inflate(R.layout.item_info_detail, parent, false);
			holder = new InfoViewHolder();
			assert view!=null;
			holder.pic = (SimpleDraweeView)view.findViewById(R.id.info_item_pic);
			// The name is written into the view with id info_item_desc; this adapter leaves the
			// layout's info_item_title view untouched.
			holder.name = (TextView)view.findViewById(R.id.info_item_desc);
			view.setTag(holder);
		}else{
			holder = (InfoViewHolder)view.getTag();
		}
		holder.name.setText(mList.get(position).name);
		// Each bind sets the image again, so a recycled row drops the previous entry's picture.
		holder.pic.setImageURI(Uri.parse(mList.get(position).pic));
		return view;
	}

	class InfoViewHolder{
		SimpleDraweeView pic;
		TextView name;
	}
}
