/*
 * Lists hot search suggestions, showing the name of each SearchSuggestionDO in a single text row.
 * The list is set at construction and nothing in this adapter replaces it.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.SearchSuggestionDO;

import java.util.List;

/**
 * 热门搜索 Adapter
 *
 */
public class SearchHotAdapter extends BaseAdapter {
	private List<SearchSuggestionDO> mList = null;
	private LayoutInflater mInflater = null;

	public SearchHotAdapter(LayoutInflater inflater, List<SearchSuggestionDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		// Caps rows at 10 like the history list: 15 suggestions show the first 10, and a null list
		// shows none.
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

		// Only the name field is shown; positions map straight to list indices.
		holder.name.setText(mList.get(position).name);

		return convertView;
	}

	class SSViewHolder {
		TextView name;
	}

}
