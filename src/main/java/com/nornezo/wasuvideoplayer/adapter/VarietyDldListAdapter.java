/*
 * Binds a list of SonListDO episodes to rows inflated from item_amuse_episode_dld, each showing a
 * status icon, a picture and a name split into main and update text. setData swaps the list and
 * setSelected swaps the id set, and getView reads both on every bind, so their contents at that
 * moment decide what a row shows.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.SonListDO;

import java.util.List;
import java.util.Set;

public class VarietyDldListAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	List<SonListDO> mList = null;
	/**
	 * Ids of items not yet downloaded whose status icon is shown; when null, the icon is hidden
	 * for every such item.
	 */
	Set<String> mIds = null;

	public VarietyDldListAdapter(LayoutInflater mInflater,
			List<SonListDO> mList) {
		this.mInflater = mInflater;
		this.mList = mList;
	}

	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	public void setSelected(Set<String> ids) {
		// Keeps the caller's set itself, so later changes to it show on the next bind.
		mIds = ids;
	}

	public void setData(List<SonListDO> data) {
		mList = data;
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return position;
	}

	class ViewHolder {
		TextView textView;
		ImageView status;// 下载状态标志
		SimpleDraweeView amuse_item_pic;
		TextView amuse_item_update; // 完结或者计划
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;
		// A holder is built only when a row is inflated and is stored as the view's tag; recycled
		// rows fetch it back instead of searching the layout again.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_amuse_episode_dld, parent,
					false);
			holder = new ViewHolder();
			holder.textView = (TextView) view.findViewById(R.id.episode_num);
			holder.status = (ImageView) view.findViewById(R.id.download_status);
			holder.amuse_item_pic = (SimpleDraweeView) view
					.findViewById(R.id.amuse_item_pic);
			holder.amuse_item_update = (TextView) view
					.findViewById(R.id.amuse_item_update);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every branch sets the icon's visibility, since a recycled row still carries the state of
		// the item it showed before.
		if (mList.get(position).isDownloaded) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setBackgroundResource(R.drawable.xiazaiwancheng);
		} else {
			holder.status.setBackgroundResource(R.drawable.zhengzaixiazai);
			if (mIds != null) {
				if (mIds.contains(mList.get(position).id)) {
					holder.status.setVisibility(View.VISIBLE);
				} else {
					holder.status.setVisibility(View.GONE);
				}
			} else {
				holder.status.setVisibility(View.GONE);
			}
		}
		holder.amuse_item_pic.setImageURI(Uri
				.parse(mList.get(position).pic));
		if(mList.get(position)!=null){
			holder.amuse_item_update.setText("");
			// A name like "12_Finale_Guest" puts "12", a line break and "Guest" in the main text
			// and "Finale" in the update text; a name without an underscore goes whole into the
			// main text and leaves the update text empty.
			if(mList.get(position).name.contains("_")){
				String[] strs=mList.get(position).name.split("_");
				if(strs.length>0){
					holder.textView.setText(strs[0]); //num
				}
				if(strs.length>1){
					holder.amuse_item_update.setText(strs[1]); //update
				}
				if(strs.length>2){
					holder.textView.setText(strs[0]+"\n"+strs[2]); //num
				}
			}else{
				holder.textView.setText(mList.get(position).name);
			}
		}
		return view;
	}

}
