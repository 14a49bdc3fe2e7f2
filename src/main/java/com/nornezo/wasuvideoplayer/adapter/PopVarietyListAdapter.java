/*
 * Backs a list of variety-show items built from SonListDO records, showing each name and
 * highlighting the item whose id equals the selected id. When the adapter is created in download
 * mode, it also marks rows that are downloading or downloaded. The two setters reduce download
 * records to their cid strings, which getView and containDownload compare with item ids. The data
 * and the selection can be swapped through setData and setSelectId, and neither call refreshes the
 * view on its own.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.SonListDO;
import com.nornezo.wasuvideoplayer.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopVarietyListAdapter extends BaseAdapter{
	
	LayoutInflater mInflater = null;
	List<SonListDO> mList = null;
	private String mSelectId;
	private List<String> mDownloadings;// 缓存中的视频
	private List<String> mDownloadeds;// 下载完成的视频
	/**
	 * Fixed at construction; when false, download badges and backgrounds are never drawn, even if
	 * the lists are set.
	 */
	private boolean mIsDownload = false;

	public PopVarietyListAdapter(LayoutInflater inflater, List<SonListDO> list,
			String selectId,boolean isDownload) {
		this.mInflater = inflater;
		this.mIsDownload = isDownload;
		setData(list);
		setSelectId(selectId);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list never asks getItem for a row.
		return mList != null ? mList.size() : 0;
	}

	public void setData(List<SonListDO> list) {
		this.mList = list;
	}
	public void setSelectId(String selectId) {
		// Null or empty ids are ignored and the previous selection stays, so this method cannot
		// clear the selection.
		if (!StringUtils.isEmpty(selectId)) {
			this.mSelectId = selectId;
		}
	}

	/**
	 * 设置缓存数据
	 * 
	 * @param downloadings
	 */
	public void setDownLoadings(List<DownloadingDO> downloadings) {
		// Each call replaces the previous set; a null argument leaves an empty list.
		mDownloadings = new ArrayList<String>();
		if (downloadings != null) {
			for (DownloadingDO d : downloadings) {
				mDownloadings.add(d.cid);
			}
		}
	}

	/**
	 * 判断是否已下载或正在下载
	 * 
	 * @param videoId
	 * @return
	 */
	public boolean containDownload(String videoId) {
		// Checks both lists whether or not the adapter is in download mode.
		return (mDownloadeds != null && mDownloadeds.contains(videoId) || (mDownloadings != null && mDownloadings
				.contains(videoId)));
	}

	/**
	 * 设置已下载数据
	 * 
	 * @param downLoadeds
	 */
	public void setDownLoadeds(List<DownloadingDO> downLoadeds) {
		mDownloadeds = new ArrayList<String>();
		if (downLoadeds != null) {
			for (DownloadingDO d : downLoadeds) {
				mDownloadeds.add(d.cid);
			}
		}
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
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the row root keeps the layout
			// params from its layout file.
			convertView = mInflater.inflate(R.layout.pop_list_item_variety, parent, false);
			holder = new ViewHolder();
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.layout_variety = (RelativeLayout) convertView.findViewById(R.id.layout_variety);
			holder.imgv_downloaded =(ImageView)convertView.findViewById(R.id.imgv_downloaded);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SonListDO item = (SonListDO) getItem(position);
		// Hides any badge left over from the row's previous item before it is re-evaluated.
		holder.imgv_downloaded.setVisibility(View.GONE);
		if (item != null) {
			holder.item_name.setText(item.name);
			// item.id must be non-null here; an equal id selects the highlighted background and
			// color.
			if (item.id.equals(mSelectId)) {
				holder.layout_variety.setBackgroundResource(R.drawable.pop_item_episode_border_p);
				holder.item_name.setTextColor(mInflater.getContext().getResources().getColor(R.color.pop_tv_series_selected_color));
			}else {
				holder.layout_variety.setBackgroundResource(R.drawable.pop_item_variety_border_n);
				holder.item_name.setTextColor(mInflater.getContext().getResources().getColor(R.color.pop_tv_series_normal_color));
			}
			// In download mode the branches exclude each other and downloading wins over
			// downloaded. A row in neither list is reset to the normal background and color, which
			// also undoes the selection highlight set above: with selected id A in neither list,
			// A's row shows as normal.
			if (mIsDownload) {
				if (mDownloadings!=null&&mDownloadings.contains(item.id)) {// 未下载完成的视频
					holder.layout_variety.setBackgroundResource(R.drawable.pop_item_downloading_border_n);
					holder.imgv_downloaded.setVisibility(View.VISIBLE);
					holder.imgv_downloaded.setImageResource(R.drawable.pop_series_downloaded);
				}else if (mDownloadeds!=null&&mDownloadeds.contains(item.id)) {// 下载完成的视频
					holder.layout_variety.setBackgroundResource(R.drawable.pop_item_downloaded_border_n);
					holder.imgv_downloaded.setVisibility(View.VISIBLE);
					holder.imgv_downloaded.setImageResource(R.drawable.pop_series_selecteded);
				}else {
					holder.layout_variety.setBackgroundResource(R.drawable.pop_item_variety_border_n);
					holder.imgv_downloaded.setVisibility(View.GONE);
					holder.item_name.setTextColor(mInflater.getContext().getResources().getColor(R.color.pop_tv_series_normal_color));
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_name;
		RelativeLayout layout_variety;
		ImageView imgv_downloaded;
	}

}
