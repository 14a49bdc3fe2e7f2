/*
 * Fills a grid with one icon-and-name cell per CategoryDO in the list. It inflates
 * item_category_main only when no recycled view is offered, and caches the cell's two child views
 * in a ViewHolder stored as the view's tag.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CategoryDO;

import java.util.List;

/**
 * 分类页的分类宫格：每项为图标和名称（与CategoryPopupView中的行相同，item_category_main）
 */
public class CategoryMainAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<CategoryDO> mList = null;

	public CategoryMainAdapter(LayoutInflater inflater, List<CategoryDO> list) {
		this.inflater = inflater;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// First use of a cell: inflate with attachToRoot false because the AdapterView adds the
		// view itself, then look up the children once.
		if (v == null) {
			v = inflater.inflate(R.layout.item_category_main, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) v.findViewById(R.id.cate_main_icon);
			holder.textView = (TextView) v.findViewById(R.id.cate_main_name);
			v.setTag(holder);
		} else {
			// A recycled view already carries its holder, so findViewById is not repeated.
			holder = (ViewHolder) v.getTag();
		}

		holder.textView.setText(mList.get(position).name);
		holder.imageView.setImageResource(mList.get(position).iconId);

		return v;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
