/*
 * Binds play-history records to checkable rows that show title, watch progress, picture and a VIP
 * mark, and tracks which positions are selected for deletion. The selection is one shared set of
 * positions. Select-all seeds it and makes each bound row add itself, a tap on the check box
 * toggles one position, and each tap or bind posts the same set object to the handler. Taps also
 * report the new count to PlayHistoryActivity, while edit mode decides whether check boxes show.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.PlayHistoryActivity;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;
import com.nornezo.wasuvideoplayer.utils.TimeTools;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayHistoryAdapter extends BaseAdapter {

	private List<PlayHistoryDO> mList = null;
	private LayoutInflater mInflater = null;
	/**
	 * Positions of selected rows; the same object is returned by getSelected and sent in handler
	 * messages.
	 */
	private Set<Integer> mSelectMap = null;
	/**
	 * 消息
	 */
	public static final int SELECT_MAP = 1;
	Handler mHandler;
	/**
	 * While true, each row bound in getView adds its own position to the selection.
	 */
	private boolean isselectall = false;
	private boolean isEdit = false;
	private Activity activity = null;
	private String timedt = TimeTools.getDateLong(System.currentTimeMillis());

	private int time = Integer.parseInt(TimeTools.getDateLong(System.currentTimeMillis()));

	/**
	 * 构造方法
	 * 
	 * @param inflater
	 * @param list
	 * @param map
	 * @param handler
	 * @param act
	 */
	public PlayHistoryAdapter(LayoutInflater inflater, List<PlayHistoryDO> list, Set<Integer> map, Handler handler,
			Activity act) {
		mInflater = inflater;
		mList = list;
		mSelectMap = map;
		// A null set is replaced so add, contains and clear always work.
		if (mSelectMap == null) {
			mSelectMap = new HashSet<Integer>();
		}
		activity = act;
		mHandler = handler;
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	public void setEdit(boolean flag) {

		this.isEdit = flag;

	}

	// 全选
	public void selectAll() {
		// Adds 0 to size-1 now and keeps adding on each bind; a list of 2 gives {0,1}.
		isselectall = true;
		if (mList != null) {
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				mSelectMap.add(i);
			}
		}
	}

	/**
	 * 重设数据
	 * 
	 * @param list
	 */
	public void setData(List<PlayHistoryDO> list) {
		this.mList = list;
	}

	/**
	 * 返回selectmap 数据
	 * 
	 * @return
	 */
	public Set<Integer> getSelected() {

		// Returns the live set, not a copy.
		return mSelectMap;
	}

	// 全不选
	public void donotselectAll() {
		// Clearing the flag stops getView from re-adding positions on later binds.
		isselectall = false;
		mSelectMap.clear();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Posts SELECT_MAP carrying the selection set itself, so a non-null handler must have been
	 * supplied.
	 */
	private void synSelectMap() {
		Message msg = new Message();
		msg.what = SELECT_MAP;
		msg.obj = mSelectMap;
		mHandler.sendMessage(msg);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HViewHolder holder = null;
		View view = convertView;
		// Select-all marks the row before its check background is chosen below.
		if (isselectall) {
			mSelectMap.add(position);
		}
		// 如果view == null ,代表数据还没有加载出来，则必须在listview的每个item加载自己的布局
		if (view == null) {
			view = mInflater.inflate(R.layout.item_playhistory, parent, false);
			holder = new HViewHolder();
			assert view != null;
			holder.pic = (ImageView) view.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.local_more_item_img);
			holder.title = (TextView) view.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
			holder.date = (TextView) view.findViewById(R.id.play_his_date);
			holder.imgv_vip = (ImageView) view.findViewById(R.id.imgv_vip);

			view.setTag(holder);
		} else {
			holder = (HViewHolder) view.getTag();
		}
		// A recycled view without a holder tag gets a freshly inflated row instead.
		if (holder == null) {
			view = mInflater.inflate(R.layout.item_playhistory, parent, false);
			holder = new HViewHolder();
			assert view != null;
			holder.pic = (ImageView) view.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.local_more_item_img);
			holder.title = (TextView) view.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
			holder.date = (TextView) view.findViewById(R.id.play_his_date);
			holder.imgv_vip = (ImageView) view.findViewById(R.id.imgv_vip);

			view.setTag(holder);
		}

		holder.title.setText(mList.get(position).name);
		// Progress text comes from Tools.playPresent, given the record's duration and current
		// time.
		holder.text.setText(Tools.playPresent(mList.get(position).duration, mList.get(position).current_time));

		// TextUtils.isEmpty covers both null and empty addresses, and either falls back to the
		// default logo.
		if (!TextUtils.isEmpty(mList.get(position).pic)) {
			holder.img.setImageURI(Uri.parse(mList.get(position).pic));
		} else {
			holder.img.setImageResource(R.drawable.default_logo_small);
		}

		// The tag carries the row position to the shared click listener and is rewritten on every
		// bind.
		holder.pic.setTag(position);
		holder.pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 说明选中
				int pos = (Integer) v.getTag();
				// A tap toggles membership. Unchecking also drops select-all, and both branches
				// then notify the handler and update the delete count.
				if (!mSelectMap.contains(pos)) {
					mSelectMap.add(pos);
					v.setBackgroundResource(R.drawable.local_chosen);
				} else {
					// 说明没有被选中
					mSelectMap.remove(pos);
					isselectall = false;
					v.setBackgroundResource(R.drawable.local_to_choose);
				}
				synSelectMap();
				((PlayHistoryActivity) activity).setDeleteCount(mSelectMap.size());
			}
		});

		// Only edit mode shows the check box; the selection itself is kept either way.
		if (isEdit) {
			// 显示选择框
			holder.pic.setVisibility(View.VISIBLE);

		} else {
			// 隐藏选择框
			holder.pic.setVisibility(View.GONE);

		}

		// Every bind posts the selection again, not only taps.
		synSelectMap();
		// The check background follows set membership so recycled rows don't carry over another
		// row's state.
		if (mSelectMap != null && mSelectMap.contains(position)) {
			// 说明被选中
			holder.pic.setBackgroundResource(R.drawable.local_chosen);

		} else {
			holder.pic.setBackgroundResource(R.drawable.local_to_choose);
		}

		// 显示VIP
		if (1 == mList.get(position).charge) {
			holder.imgv_vip.setVisibility(View.VISIBLE);
		} else {
			holder.imgv_vip.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Holds the row's views in the view tag so rebinding skips findViewById.
	 */
	class HViewHolder {
		ImageView pic;
		SimpleDraweeView img;
		TextView title, text, date;
		ImageView imgv_vip;
	}
}
