/*
 * Backs an episode grid in which each cell shows an episode number, styled as selected when its
 * episode id matches the selected id, and marked with a badge while the episode is downloading or
 * once it is downloaded. The drama list is kept exactly as passed in and is read directly by
 * getCount, getItem and getView. The two download setters reduce download records to their cid
 * strings, which getView and containDownload compare with episode ids. Until a setter is called
 * its list is null and is treated as empty, and no setter refreshes the grid on its own.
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
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopTvEpisodeAdapter extends BaseAdapter{
	

	/**
	 * Not null-checked: getCount and getItem dereference it directly, so it must be non-null.
	 */
	List<AssetDramaItem> mDramadata;
	private String mSelectId;
	private List<String> mDownloadings;// 缓存中的视频
	private List<String> mDownloadeds;// 下载完成的视频

	LayoutInflater mInflater = null;

	public PopTvEpisodeAdapter(LayoutInflater inflater, String selectedId,
			List<AssetDramaItem> dramadata) {
		this.mInflater = inflater;
		this.mSelectId = selectedId;
		this.mDramadata = dramadata;
	}
	/**
	 * 设置缓存数据
	 * 
	 * @param downloadings
	 */
	public void setDownLoadings(List<DownloadingDO> downloadings) {
		// Each call replaces the previous set; a null argument leaves an empty list, so no episode
		// is marked as downloading.
		mDownloadings = new ArrayList<String>();
		if (downloadings!= null) {
			for (DownloadingDO d : downloadings) {
				mDownloadings.add(d.cid);
			}
		}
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

	/**
	 * 判断是否已下载或正在下载
	 * 
	 * @param videoId
	 * @return
	 */
	public boolean containDownload(String videoId) {
		// True if the id is in either list, and a list never set counts as empty; because && binds
		// tighter than ||, this reads as (downloaded) or (downloading).
		return (mDownloadeds != null && mDownloadeds.contains(videoId) || (mDownloadings != null && mDownloadings
				.contains(videoId)));
	}

	@Override
	public int getCount() {
		return mDramadata.size();
	}
	/**
	 * Only stores the id; the highlight moves on the next getView pass.
	 */
	public void setSelected(String selectId) {
		this.mSelectId = selectId;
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
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.pop_grid_item_episode, null);
			holder = new EpViewHolder();
			holder.num = (TextView)convertView.findViewById(R.id.episode_num);
			holder.imgv_downloaded =(ImageView) convertView.findViewById(R.id.imgv_downloaded);
			// The holder is kept in the tag so recycled cells skip the findViewById lookups.
			convertView.setTag(holder);
		}else {
			holder = (EpViewHolder)convertView.getTag();
		}
		
		AssetDramaItem item = (AssetDramaItem)getItem(position);
		// A recycled cell may still show the badge of its previous episode, so it is hidden first
		// and shown again below only when this episode matches.
		holder.imgv_downloaded.setVisibility(View.GONE);
		holder.num.setText((item.episode_no));
		// A null or empty selection leaves every cell in the normal style.
		if (StringUtils.isEmpty(mSelectId)||!mSelectId.equals(item.episodeid)) {
			holder.num.setBackgroundResource(R.drawable.pop_item_episode_border_n);
			holder.num.setTextColor(mInflater.getContext().getResources().getColor(R.color.pop_tv_series_normal_color));
		}else {
			holder.num.setBackgroundResource(R.drawable.pop_item_episode_border_p);
			holder.num.setTextColor(mInflater.getContext().getResources().getColor(R.color.pop_tv_series_selected_color));
		}
		// These checks run after the selection styling and overwrite its background but keep its
		// text color; an id in both lists ends up with the downloaded look, since that branch runs
		// last.
		if (mDownloadings!=null&&mDownloadings.contains(item.episodeid)) {// 未下载完成的视频
			holder.num.setBackgroundResource(R.drawable.pop_item_downloading_border_n);
			holder.imgv_downloaded.setVisibility(View.VISIBLE);
			holder.imgv_downloaded.setImageResource(R.drawable.pop_series_downloaded);
		}
		if (mDownloadeds!=null&&mDownloadeds.contains(item.episodeid)) {// 下载完成的视频
			holder.num.setBackgroundResource(R.drawable.pop_item_downloaded_border_n);
			holder.imgv_downloaded.setVisibility(View.VISIBLE);
			holder.imgv_downloaded.setImageResource(R.drawable.pop_series_selecteded);
		}
		return convertView;
	}
	
	
	/**
	 * Caches the number text and badge image of one cell.
	 */
	class EpViewHolder  {
		TextView num;
		ImageView imgv_downloaded;
	}
}
