/*
 * Binds download records to list rows, turning each record's episode string into one of three
 * looks: waiting, finished, or in progress with a bar sized by the downloaded share. It also
 * tracks which row positions are checked for deletion. The owning activity supplies data, paused
 * positions and edit mode through setters, and getView reads them on each bind. The
 * selected-position set is shared: getView and the check-box listener change it, synSelectMap
 * posts that same set object to the handler, and a tap also pushes the set's size to
 * LocalMoreActivity.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.wasuvideoplayer.LocalMoreActivity;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalMoreAdapter extends BaseAdapter {

	private List<DownloadStoreSubDO> mList = null;
	private LayoutInflater mInflater = null;
	private boolean isEdit = false;

	/**
	 * Positions of checked rows, not record ids; the same object goes out through getSelected and
	 * the handler message, so changes made outside show up here.
	 */
	private Set<Integer> mSelectMap = null;
	/**
	 * Positions whose download is paused; null means none. Each such row gets the paused status.
	 */
	private Set<Integer> pauseIds = null;
	/**
	 * 消息
	 */
	public static final int SELECT_MAP = 1;

	Handler mHandler;
	/**
	 * While true, every row bound in getView adds its own position to the selection, so rows stay
	 * selected until a tap unchecks one.
	 */
	private boolean isselectall = false;
	private Activity activity = null;
	private DbUtils dbUtils = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param inflater
	 * @param list
	 * @param map
	 * @param handler
	 * @param act
	 */
	public LocalMoreAdapter(Context context, LayoutInflater inflater, List<DownloadStoreSubDO> list, Set<Integer> map,
			Handler handler, Activity act) {
		mInflater = inflater;
		mList = list;
		mSelectMap = map;
		// A null set is replaced so the later add, contains and clear calls always have a set to
		// work on.
		if (mSelectMap == null) {
			mSelectMap = new HashSet<Integer>();
		}
		activity = act;
		mHandler = handler;
		// Database handle used only for the unwatched-completion lookup in getView.
		dbUtils = DataBaseHelper.getInstance(context);
	}

	/**
	 * 设置暂停的索引
	 * 
	 * @param pauseids
	 */
	public void setPauseIds(Set<Integer> pauseids) {
		this.pauseIds = pauseids;
	}

	/**
	 * 返回selectmap 数据
	 * 
	 * @return
	 */
	public Set<Integer> getSelected() {

		// Returns the live set, not a copy, so changing it changes which rows show as checked.
		return mSelectMap;
	}

	/**
	 * 重设数据
	 * 
	 * @param list
	 */
	public void setData(List<DownloadStoreSubDO> list) {
		this.mList = list;
	}

	/**
	 * 重设选中项
	 * 
	 * @param map
	 */
	public void setSelected(Set<Integer> map) {
		this.mSelectMap = map;
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	/**
	 * 设置是否编辑
	 * 
	 * @param flag
	 */
	public void setEdit(boolean flag) {

		this.isEdit = flag;
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		// Adds positions 0 to size-1 now and sets the flag so later binds keep adding; a list of 3
		// gives {0,1,2}.
		isselectall = true;
		if (mList != null) {
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				mSelectMap.add(i);
			}
		}
	}

	/**
	 * 全不选
	 */
	public void donotselectAll() {
		isselectall = false;
		// Clears the flag first so getView stops re-adding positions as rows are bound again.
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
	 * Posts SELECT_MAP with the selection set itself as obj, so the handler sees later changes
	 * too; a handler must have been passed to the constructor.
	 */
	private void synSelectMap() {
		Message msg = new Message();
		msg.what = SELECT_MAP;
		msg.obj = mSelectMap;
		mHandler.sendMessage(msg);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LMViewHolder holder = null;
		View view = convertView;
		// Select-all marks each row as it is bound, before the check background is chosen below.
		if (isselectall) {
			mSelectMap.add(position);
		}
		// 如果view == null ,代表数据还没有加载出来，则必须在listview的每个item加载自己的布局
		if (view == null) {
			view = mInflater.inflate(R.layout.item_local_more, parent, false);
			holder = new LMViewHolder();
			assert view != null;
			holder.pic = (ImageView) view.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) view.findViewById(R.id.local_more_item_pause);
			holder.title = (TextView) view.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) view.findViewById(R.id.local_more_download);
			holder.process = (ImageView) view.findViewById(R.id.local_more_download_progress);
			holder.status = (TextView) view.findViewById(R.id.txt_local_status);
			holder.imgv_new = (ImageView) view.findViewById(R.id.imgv_new);
			view.setTag(holder);
		} else {
			holder = (LMViewHolder) view.getTag();
		}
		// A recycled view whose tag is not a holder leaves holder null, so a fresh row is inflated
		// and tagged instead.
		if (holder == null) {
			view = mInflater.inflate(R.layout.item_local_more, parent, false);
			holder = new LMViewHolder();
			assert view != null;
			holder.pic = (ImageView) view.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) view.findViewById(R.id.local_more_item_pause);
			holder.title = (TextView) view.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) view.findViewById(R.id.local_more_download);
			holder.process = (ImageView) view.findViewById(R.id.local_more_download_progress);
			holder.status = (TextView) view.findViewById(R.id.txt_local_status);
			holder.imgv_new = (ImageView) view.findViewById(R.id.imgv_new);
			view.setTag(holder);
		}
		String epi = mList.get(position).episode;
		// Visibility is reset on every bind because a recycled row keeps whatever the previous
		// record set.
		holder.processTotal.setVisibility(View.VISIBLE);
		holder.process.setVisibility(View.VISIBLE);
		holder.imgv_new.setVisibility(View.GONE);
		// An empty episode string or one shorter than four characters means waiting: the bar gets
		// zero width and the pause icon is hidden.
		if (epi.equals("") || epi.length() < 4) {
			holder.text.setText(epi);
			holder.text.setVisibility(View.GONE);
			holder.pause.setVisibility(View.INVISIBLE);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("等待中");
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
			holder.process.setLayoutParams(param);
		} else {
			// Finished downloads hide the whole progress frame, then look up a completed record
			// with this cid whose watched flag is not 1; a match shows the new badge. Database
			// errors are only logged, and the badge stays hidden.
			if (epi.equals("下载已完成")) {
				holder.text.setText("下载已完成");
				holder.text.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(holder.processTotal.getWidth(),
						FrameLayout.LayoutParams.MATCH_PARENT);
				holder.process.setLayoutParams(param);
				holder.status.setVisibility(View.GONE);
				holder.pause.setVisibility(View.VISIBLE);
				holder.processTotal.setVisibility(View.GONE);
				holder.process.setVisibility(View.GONE);

				Selector selector;
				try {
					selector = Selector.from(DownloadingDO.class).where(
							WhereBuilder.b("process", "=", "下载已完成").and("cid", "=", mList.get(position).cid)
									.expr(" AND (watched <> 1 OR watched is NULL)"));
					DownloadingDO downloadingDO = dbUtils.findFirst(selector);
					if (downloadingDO != null && downloadingDO.watched != 1) {
						holder.imgv_new.setVisibility(View.VISIBLE);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

			} else {

				holder.text.setVisibility(View.VISIBLE);
				// 格式: 文本,已下载,总量
				String[] strs = epi.split(",");
				holder.text.setText(strs[0]);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						holder.processTotal.getWidth() * Integer.parseInt(strs[1]) / Integer.parseInt(strs[2]),
						FrameLayout.LayoutParams.MATCH_PARENT);
				holder.process.setLayoutParams(param);
				holder.pause.setVisibility(View.INVISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("下载中");

			}
		}

		// A null or empty picture address falls back to the default small logo.
		if (mList.get(position).pic != null && !mList.get(position).pic.equals("")) {
			holder.img.setImageURI(Uri.parse(mList.get(position).pic));
		} else {
			holder.img.setImageResource(R.drawable.default_logo_small);
		}

		// Paused positions replace the status text set above, and the pause icon ends up
		// invisible.
		if (pauseIds != null && pauseIds.contains(position)) {
			holder.pause.setVisibility(View.VISIBLE);
			holder.pause.setVisibility(View.INVISIBLE);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("暂停中");
		}
		holder.title.setText(Util.getContent(mList.get(position).name));
		// The position is stored on the check view so the shared listener knows which row was
		// tapped, even after the view is recycled.
		holder.pic.setTag(position);
		holder.pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 说明选中
				int pos = (Integer) v.getTag();
				// A tap toggles membership. Removing a position also clears the select-all flag so
				// later binds stop re-adding it. Either way the handler and the activity's delete
				// count are updated.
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
				((LocalMoreActivity) activity).setDeleteCount(mSelectMap.size());
			}
		});

		// Edit mode alone decides whether the check box shows; the selection is kept either way.
		if (isEdit) {
			// 显示选择框
			holder.pic.setVisibility(View.VISIBLE);

		} else {
			// 隐藏选择框
			holder.pic.setVisibility(View.GONE);

		}

		// The selection is posted on every bind as well as on taps.
		synSelectMap();
		// The background follows set membership so a recycled row never shows another row's check
		// state.
		if (mSelectMap != null && mSelectMap.contains(position)) {
			// 说明被选中
			holder.pic.setBackgroundResource(R.drawable.local_chosen);

		} else {
			holder.pic.setBackgroundResource(R.drawable.local_to_choose);
		}

		return view;
	}

	/**
	 * Caches the row's views in the view tag so rebinding skips findViewById.
	 */
	class LMViewHolder {
		ImageView pic, pause, process, imgv_new;
		SimpleDraweeView img;
		TextView title, text, status;
		FrameLayout processTotal;
	}
}
