/*
 * Shows a grid of episodes for download, one cell per AssetDramaItem, marking each as downloaded,
 * being downloaded or neither. getView matches an episode's episodeid against the cid of each
 * DownloadedDO and against the selected id set given by setSelected; both collections are held by
 * reference and read on every bind.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.sdk.models.item.AssetDramaItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.DownloadedDO;

import java.util.List;
import java.util.Set;

/**
 * 
 * 全屏 剧集下载Adapter
 * TvDownloadAdapter
 *
 */
public class TvDownloadAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<DownloadedDO> mList = null;
	private List<AssetDramaItem> mDataItems;
	private Set<String> mSelectedIds = null;

	public TvDownloadAdapter(LayoutInflater inflater, List<DownloadedDO> list,
			List<AssetDramaItem> dataItems) {
		mInflater = inflater;
		mList = list;
		mDataItems = dataItems;
	}

	@Override
	public int getCount() {
		return mDataItems == null ? 0 : mDataItems.size();
	}

	public void setData(List<DownloadedDO> list) {
		mList = list;
	}

	/**
	 * Keeps the caller's set itself, so later changes to it show on the next redraw.
	 */
	public void setSelected(Set<String> ids) {
		mSelectedIds = ids;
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
		TvpViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_download_episode,
					null);
			holder = new TvpViewHolder();
			holder.num = (TextView) convertView.findViewById(R.id.episode_num);
			holder.status = (ImageView) convertView
					.findViewById(R.id.download_status);

			convertView.setTag(holder);
		} else {
			holder = (TvpViewHolder) convertView.getTag();
		}
		AssetDramaItem item = mDataItems.get(position);
		boolean isDownload = false;
		// Every entry is checked with no early exit, so when several share a cid the last one in
		// the list decides isDownload.
		for (DownloadedDO downloadedDO : mList) {
			if (downloadedDO.cid.equals(item.episodeid)) {
				isDownload = downloadedDO.isDownloaded;
			}

		}

		// Downloaded episodes show the xiazaiwancheng drawable; others are hidden, then shown with
		// zhengzaixiazai below if selected, so selection never overrides a finished download.
		if (isDownload) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setBackgroundResource(R.drawable.xiazaiwancheng);
		} else {
			holder.status.setBackgroundResource(R.drawable.zhengzaixiazai);
			holder.status.setVisibility(View.GONE);
		}
		// 正在下载
		if (isSelected(item.episodeid) && !isDownload) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setBackgroundResource(R.drawable.zhengzaixiazai);
		}

		holder.num.setText(item.episode_no);

		return convertView;
	}

	/**
	 * 是否被选中
	 * 
	 * @param cid
	 * @return
	 */
	private boolean isSelected(String cid) {
		// Linear scan by equals; a null set means nothing is selected.
		if (mSelectedIds != null) {
			for (String selectedId : mSelectedIds) {
				if (selectedId.equals(cid)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	class TvpViewHolder {
		TextView num;
		ImageView status;
	}
}
