/*
 * Lists stored downloads with a progress bar, a status label, an optional new badge, and a
 * checkbox for picking rows to delete. Each row's look comes from its DownloadStoreDO: types "2",
 * "3" and "4" show an arrow and the first episode name, while other types read episode as a
 * waiting state, a fixed finished or network-error text, or a "text,current,total" progress
 * string. Selected row positions live in mSelectMap, and getView and each checkbox click send that
 * set to mHandler as a SELECT_MAP message; clicks also pass the count to LocalActivity. Finished
 * rows query the database for an unwatched DownloadingDO to decide on the badge.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.wasuvideoplayer.LocalActivity;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Local2Adapter extends BaseAdapter {
	private List<DownloadStoreDO> mList = null;
	private LayoutInflater mInflater = null;
	private boolean isEdit = false;
	/**
	 * Row positions, not download ids, that are checked; a set passed to the constructor is used
	 * as is, so the caller sees every change.
	 */
	private Set<Integer> mSelectMap = null;
	/**
	 * While true, getView also adds each drawn position to the set; it is cleared by
	 * donotselectAll or by unchecking any row.
	 */
	private boolean isselectall = false;
	private Activity activity = null;
	/**
	 * Positions drawn as paused; checked after the episode branches, so it overrides their status
	 * label.
	 */
	private Set<Integer> pauseIds = null;
	private DbUtils dbUtils = null;
	/**
	 * The what code of the messages synSelectMap sends.
	 */
	public static final int SELECT_MAP = 1;
	Handler mHandler = null;

	public Local2Adapter(Context c, LayoutInflater infl, List<DownloadStoreDO> list, Set<Integer> selectmap, Handler mHandler, Activity act) {
		mInflater = infl;
		mList = list;
		mSelectMap = selectmap;
		if (mSelectMap == null)
			mSelectMap = new HashSet<Integer>();
		activity = act;
		this.mHandler = mHandler;
		dbUtils = DataBaseHelper.getInstance(c);
	}

	public void setData(List<DownloadStoreDO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setPauseIds(Set<Integer> pauseids) {
		this.pauseIds = pauseids;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setEdit(boolean b) {
		isEdit = b;
	}

	/**
	 * Adds positions 0 to size-1 without messaging the handler; rows show the change only when the
	 * list redraws.
	 */
	public void selectAll() {
		isselectall = true;
		if (mList != null) {
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				mSelectMap.add(i);
			}

		}
	}

	public Set<Integer> getSelected() {
		return mSelectMap;
	}

	/**
	 * Swaps the reference, so later changes go to the new set and no longer reach the one held
	 * before.
	 */
	public void setSelected(Set<Integer> maps) {
		mSelectMap = maps;
	}

	public void donotselectAll() {
		isselectall = false;
		mSelectMap.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Keeps rows covered by select-all even if the list grew after selectAll ran.
		if (isselectall) {
			mSelectMap.add(position);
		}
		LcViewHolder holder = null;
		if (view == null) {

			view = mInflater.inflate(R.layout.item_local, parent, false);

			holder = new LcViewHolder();

			assert view != null;
			holder.pic = (ImageView) view.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) view.findViewById(R.id.local_more_item_pause);
			holder.status = (TextView) view.findViewById(R.id.txt_local_status);
			holder.title = (TextView) view.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) view.findViewById(R.id.process_total);
			holder.process = (ImageView) view.findViewById(R.id.process_current);
			holder.local_row_item = (ImageView) view.findViewById(R.id.local_row_item);
			holder.imgv_new = (ImageView) view.findViewById(R.id.imgv_new);
			view.setTag(holder);
		} else
			holder = (LcViewHolder) view.getTag();
		// A convertView without a holder tag is replaced by a fresh inflated view, the same as the
		// null case.
		if (holder == null) {
			view = mInflater.inflate(R.layout.item_local, parent, false);

			holder = new LcViewHolder();

			assert view != null;
			holder.pic = (ImageView) view.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) view.findViewById(R.id.local_more_item_pause);
			holder.status = (TextView) view.findViewById(R.id.txt_local_status);
			holder.title = (TextView) view.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) view.findViewById(R.id.process_total);
			holder.process = (ImageView) view.findViewById(R.id.process_current);
			holder.local_row_item = (ImageView) view.findViewById(R.id.local_row_item);
			holder.imgv_new = (ImageView) view.findViewById(R.id.imgv_new);
			view.setTag(holder);
		}
		holder.title.setText(Util.getTitle(mList.get(position).name));
		holder.imgv_new.setVisibility(View.GONE);

		if (mList.get(position).type.equals("2") || mList.get(position).type.equals("3") || mList.get(position).type.equals("4")) {
			if (mList.get(position).episode != null) {
				// Only the first comma-separated part is shown, e.g. "E1,E2" shows "E1".
				String episodes[] = mList.get(position).episode.split(",");
				holder.text.setText(episodes[0]);
			}
			holder.local_row_item.setVisibility(View.VISIBLE);
			holder.processTotal.setVisibility(View.GONE);
			holder.pause.setVisibility(View.INVISIBLE);
			holder.status.setVisibility(View.INVISIBLE);

		}else {
			
			holder.local_row_item.setVisibility(View.GONE);
			holder.processTotal.setVisibility(View.VISIBLE);
			holder.process.setVisibility(View.VISIBLE);
			String epi = mList.get(position).episode;
			// An empty or short value counts as waiting: the bar gets width 0 and -1, which is
			// MATCH_PARENT, for height.
			if(epi.equals("") || epi.length() < 4){
				holder.text.setText(epi);
				holder.pause.setVisibility(View.INVISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("等待中");
				LayoutParams p = new LayoutParams(0, -1);
				holder.process.setLayoutParams(p);
			}else{
				if(epi.equals("下载已完成")){
					holder.text.setText("下载已完成");
					holder.text.setText(epi);
					LayoutParams p = new LayoutParams(holder.processTotal.getWidth(), -1);
					holder.process.setLayoutParams(p);
					holder.status.setVisibility(View.GONE);
					holder.pause.setVisibility(View.VISIBLE);
					
					holder.processTotal.setVisibility(View.GONE);
					try {
						// Finds a download with the same cid that is marked finished and whose
						// watched is not 1 or is null; the badge shows only when one exists and
						// its watched is not 1.
						DownloadingDO entity = dbUtils.findFirst(Selector.from(DownloadingDO.class).
								where(WhereBuilder.b("process","=", "下载已完成").and("cid","=", mList.get(position).cid).expr(" AND (watched <> 1 OR watched is NULL)")));
						if(entity != null && entity.watched != 1)
							holder.imgv_new.setVisibility(View.VISIBLE);
					} catch (DbException e) {
						e.printStackTrace();
					}
					holder.process.setVisibility(View.GONE);
				}else if(epi.equals("网络异常")){
					
					holder.text.setText(epi);
					LayoutParams p = new LayoutParams(holder.processTotal.getWidth(), -1);
					holder.process.setLayoutParams(p);
					holder.status.setVisibility(View.GONE);
					holder.pause.setVisibility(View.VISIBLE);
					
					holder.processTotal.setVisibility(View.GONE);
					holder.process.setVisibility(View.GONE);
					
				}else if(epi.length() > 1){
					// episode holds "text,current,total" while downloading
					String process[] = epi.split(",");
					holder.text.setText(process[0]);
					// Multiplies before dividing to keep integer precision: with a bar 300 px wide
					// and "E3,25,100", the width is 300*25/100 = 75 px. Before the first layout
					// getWidth is 0, so the bar starts empty.
					LayoutParams p = new LayoutParams(holder.processTotal.getWidth() * Integer.parseInt(process[1]) / Integer.parseInt(process[2]), -1);
					holder.process.setLayoutParams(p);
					holder.pause.setVisibility(View.INVISIBLE);
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText("下载中");
				}
			}
		}

		// Rows without a picture show the bundled default logo.
		if (mList.get(position).pic != null && !mList.get(position).pic.equals(""))
			holder.img.setImageURI(Uri.parse(mList.get(position).pic));
		else {
			holder.img.setImageResource(R.drawable.default_logo_small);
		}
		
		if(pauseIds != null && pauseIds.contains(position)){
			holder.pause.setVisibility(View.INVISIBLE);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("暂停中");
		}

		 // The tag carries the position, so the click reads the row's current index even after the
		 // view is recycled and re-tagged.
		 holder.pic.setTag(position);
		holder.pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int pos = (Integer) v.getTag();
				// Unchecking also clears isselectall; otherwise the next getView would add the
				// position back.
				if (!mSelectMap.contains(pos)) {
					mSelectMap.add(pos);
					v.setBackgroundResource(R.drawable.local_chosen);
				} else {
					mSelectMap.remove(pos);
					isselectall = false;
					v.setBackgroundResource(R.drawable.local_to_choose);
				}
				synSelectMap();
				((LocalActivity) activity).setDeleteCount(mSelectMap.size());
			}
		});

		if (isEdit)
			holder.pic.setVisibility(View.VISIBLE);
		else
			holder.pic.setVisibility(View.GONE);
		// Runs on every getView, so each drawn row posts one message.
		synSelectMap();
		if (mSelectMap != null && mSelectMap.contains(position)) {
			
			holder.pic.setBackgroundResource(R.drawable.local_chosen);
		} else
			holder.pic.setBackgroundResource(R.drawable.local_to_choose);

		return view;
	}

	class LcViewHolder {
		SimpleDraweeView img;
		ImageView pic;
		ImageView process;
		ImageView pause;
		TextView title;
		TextView status;
		TextView text;
		FrameLayout processTotal;
		ImageView local_row_item;
		ImageView imgv_new;
		
	}
	/**
	 * Sends the live set, not a copy, so the receiver sees later changes to it.
	 */
	private void synSelectMap() {
		Message msg = new Message();
		msg.what = SELECT_MAP;
		msg.obj = mSelectMap;
		mHandler.sendMessage(msg);
	}
}
