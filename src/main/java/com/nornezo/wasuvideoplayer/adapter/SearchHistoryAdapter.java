/*
 * Lists recent search strings, one text row each, using the same row layout as the hot-search
 * list. The caller swaps in a new list through refreshAdapter, which also redraws.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;

import java.util.List;

/**
 * 搜索历史 Adapter
 *
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private List<String> mList = null;
	private LayoutInflater mInflater = null;

	public SearchHistoryAdapter(LayoutInflater inflater, List<String> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		// Shows at most the first 10 entries: 12 stored strings give 10 rows, 3 give 3, and a null
		// list gives none.
		return mList == null ? 0 : mList.size() > 10 ? 10 : mList.size();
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
		SSViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_hot, parent,
					false);
			holder = new SSViewHolder();
			assert convertView != null;
			holder.name = (TextView) convertView
					.findViewById(R.id.item_search_hot_name);
			convertView.setTag(holder);
		} else {
			holder = (SSViewHolder) convertView.getTag();
		}

		holder.name.setText(mList.get(position));

		return convertView;
	}

	class SSViewHolder {
		TextView name;
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged so the view re-reads the count and rows.
	 */
	public void refreshAdapter(List<String> historys) {
		mList = historys;
		notifyDataSetChanged();
	}

}
