/*
 * Lists keyword search matches as AssetItem rows, each with a colored type line, a type label and
 * a title. The list starts empty and is replaced as a whole by refreshAdapter, which notifies the
 * view; getItem returns the real item, which getView passes to initializeViews to fill the holder.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so getCount returns 0 before the first refresh.
	 */
	private List<AssetItem> objects = new ArrayList<AssetItem>();
	
	private Context context;
	private LayoutInflater layoutInflater;
    
	public SearchKeywordAdapter(Context context){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return objects.size();
	}

	public AssetItem getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is attached once per inflated view and read back for both new and recycled
		// views.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.search_content_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.typeLine = (View) convertView.findViewById(R.id.type_line);
			viewHolder.typeTxt = (TextView) convertView.findViewById(R.id.type_txt);
			viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
			viewHolder.playImg = (ImageView) convertView.findViewById(R.id.playImg);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		AssetItem info = getItem(position);
		initializeViews(info, holder, position);
		
		return convertView;
	}
	
	/**
	 * Picks a color from the item's type, one resource each for cartoon, film, tv, art and other,
	 * and applies it to both the type line background and the type label text. Any other type
	 * keeps 0x00000000, which is fully transparent, so the line disappears and the label text is
	 * invisible. A null item leaves the recycled views as they were.
	 */
	private void initializeViews(AssetItem searchKeywork, ViewHolder holder, int position) {
		if (searchKeywork != null) {
			int color = 0x00000000;
			if (searchKeywork.type.equals("cartoon")) {
				color = context.getResources().getColor(R.color.search_line_cartoon_color);
			}
			else if (searchKeywork.type.equals("film")) {
				color = context.getResources().getColor(R.color.search_line_film_color);
			}
			else if (searchKeywork.type.equals("tv")) {
				color = context.getResources().getColor(R.color.search_line_tv_color);
			}
			else if (searchKeywork.type.equals("art")) {
				color = context.getResources().getColor(R.color.search_line_art_color);
			}
			else if (searchKeywork.type.equals("other")) {
				color = context.getResources().getColor(R.color.search_line_other_color);
			}
			holder.typeLine.setBackgroundColor(color);
			holder.typeTxt.setTextColor(color);
			holder.typeTxt.setText(searchKeywork.classname);
			holder.titleTxt.setText(searchKeywork.title);
		}
	}
	
	public void refreshAdapter(ArrayList<AssetItem> contents){
		this.objects = contents;
		this.notifyDataSetChanged();
	}

	protected class ViewHolder {
		private View typeLine;
		private TextView typeTxt;
		private TextView titleTxt;
		private ImageView playImg;
	}
}
