/*
 * Lists a live channel's schedule as rows of start time and programme name, and marks one row as
 * on air. The constructor picks that row once by comparing the given time with each item's
 * starttime and the next item's starttime as strings, so all times must share a format that sorts
 * in text order. getView highlights the row only while pid is 0. setData swaps the list but keeps
 * the playing index worked out in the constructor.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.LiveForeshowDO;

import java.util.List;

public class LiveDetailAdapter extends BaseAdapter{
	Context mContext=null;
	List<LiveForeshowDO> mList=null;
	/**
	 * The playing row is highlighted only while this is 0, the default; any other value from setId
	 * shows every row in the plain style.
	 */
	private int pid=0;
	private int size=0;
	/**
	 * Index of the row drawn as playing; stays 0 when the list is null or empty.
	 */
	private int playPos=0;
	public LiveDetailAdapter(Context mContext,List<LiveForeshowDO> list,String nowtime) {
		this.mList=list;
		this.mContext=mContext;
		if(mList!=null){
			size=mList.size();
			for(int i=0;i<size;i++){
				String startTime = mList.get(i).starttime;
				// Reached only when no earlier pair of start times brackets nowtime, so the last
				// row counts as playing, also when nowtime is before the first start.
				if(i==size-1){
					playPos = size-1;
				}else{
					String nextTime = mList.get(i+1).starttime;
					// Both ends are inclusive, so the earlier row wins on an exact match: with
					// starts "19:00", "20:00", "21:00" and nowtime "20:00", i=0 matches because
					// "20:00" >= "19:00" and "20:00" >= "20:00".
					if(nowtime.compareTo(startTime)>=0&&nextTime.compareTo(nowtime)>=0){
						playPos = i;
						break;
					}
				}
			}
			
		}
	}
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}
	public int getPlayPosition(){
		return playPos;
	}
	public void setId(int id) {
		this.pid = id;
	}
	/**
	 * Does not recompute size or playPos, so the highlight stays at the index chosen for the
	 * constructor's list.
	 */
	public void setData(List<LiveForeshowDO> list){
		this.mList=list;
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
		View view = convertView;
		LiveDetailHolder holder=null; 
		if (view == null) 
		{
			view= LayoutInflater.from(mContext).inflate(R.layout.item_detail_live,null);
			holder=new LiveDetailHolder();
			assert view != null;
			holder.time=(TextView)view.findViewById(R.id.item_live_time);
			holder.text=(TextView)view.findViewById(R.id.item_live_text);
			holder.playing=(TextView)view.findViewById(R.id.item_live_playing);
			view.setTag(holder);
		}else{
			holder=(LiveDetailHolder)view.getTag();
		}
		// Both branches set visibility and all three colours, so a recycled row never keeps the
		// highlight of the row it last showed.
		if(pid==0){
			if(position==playPos){
				holder.playing.setVisibility(View.VISIBLE);
				holder.playing.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				holder.time.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				holder.text.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
			}else{
				holder.playing.setVisibility(View.INVISIBLE);
				holder.playing.setTextColor(mContext.getResources().getColor(R.color.text_series));
				holder.time.setTextColor(mContext.getResources().getColor(R.color.text_series));
				holder.text.setTextColor(mContext.getResources().getColor(R.color.text_series));
			}
		}else{
			holder.playing.setVisibility(View.INVISIBLE);
			holder.playing.setTextColor(mContext.getResources().getColor(R.color.text_series));
			holder.time.setTextColor(mContext.getResources().getColor(R.color.text_series));
			holder.text.setTextColor(mContext.getResources().getColor(R.color.text_series));
		}
		
		// Text is set on every call, for new and recycled views alike.
		holder.time.setText(mList.get(position).starttime);
		holder.text.setText(mList.get(position).name);
		return view;
	}
	class LiveDetailHolder{
		TextView time = null;
		TextView text = null;
		TextView playing = null;
	}
}
