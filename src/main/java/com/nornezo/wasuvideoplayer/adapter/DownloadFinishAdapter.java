/*
 * Shows finished downloads as rows with a title, a thumbnail or folder icon, episode text and a
 * delete checkbox, plus an edit mode and a per-position selection map. The constructor seeds the
 * map with false for each index. selectAll, donotselectAll and callers holding the map change it,
 * and getView reads it on every bind to set the checkboxes. After changing the list, the edit mode
 * or the selection, the caller has to call notifyDataSetChanged.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.utils.Util;

import java.util.LinkedHashMap;
import java.util.List;

public class DownloadFinishAdapter extends BaseAdapter {

    private List<DownloadStoreDO> mList = null;
    private LayoutInflater mInflater = null;
    private boolean isEdit = false;
    /**
     * Keyed by list position, not by item; getView unboxes the value for each position, so the map
     * needs an entry for every index shown.
     */
    private LinkedHashMap<Integer, Boolean> isSelected = null;
    // 定义Activity
    private Activity activity = null;
    Handler mHandler;

    public static final int SELECT_MAP = 1;

    public DownloadFinishAdapter(LayoutInflater li, List<DownloadStoreDO> list,
                                 Handler m, Activity a) {
        mInflater = li;
        mList = list;
        activity = a;
        mHandler = m;

        // True at construction, since the field starts null.
        if (isSelected == null) {
            isSelected = new LinkedHashMap<Integer, Boolean>();
            if (mList != null) {
                for (int i = 0; i < mList.size(); i++) {
                    isSelected.put(i, false);
                }
            }
        }
    }

    /**
     * Does not rebuild isSelected; after a list of a different length the caller must resize the
     * map, e.g. with donotselectAll.
     */
    public void setData(List<DownloadStoreDO> list) {
        mList = list;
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

    public void setEdit(boolean flag) {
        isEdit = flag;
    }

    /**
     * Returns the live map rather than a copy, so a caller toggling an entry changes what the next
     * bind checks; getIsSelected returns the same map.
     */
    public LinkedHashMap<Integer, Boolean> getSelected() {
        return isSelected;
    }

    public void setSelected(LinkedHashMap<Integer, Boolean> map) {
        isSelected = map;
    }

    // 创建一个获取isSelected的方法
    public LinkedHashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Overwrites entries 0 to size-1 with true; any keys past the end stay as they are.
     */
    public void selectAll() {
        if (mList == null)
            return;
        int len = mList.size();
        for (int i = 0; i < len; i++) {
            isSelected.put(i, true);
        }
    }

    public void donotselectAll() {
        if (mList == null)
            return;

        // Cleared first so keys beyond a shrunk list disappear before entries 0 to size-1 are
        // reset to false.
        isSelected.clear();
        for (int i = 0; i < mList.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_download_still, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.delCK = (CheckBox)convertView.findViewById(R.id.local_more_item_check);
            viewHolder.localMoreItemPic = (SimpleDraweeView)convertView.findViewById(R.id.local_more_item_pic);
            viewHolder.localMoreItemPause = (ImageView)convertView.findViewById(R.id.local_more_item_pause);
            viewHolder.localMoreItemTitle= (TextView)convertView.findViewById(R.id.local_more_item_title);
            viewHolder.localMoreDownloadProgress = (TextView)convertView.findViewById(R.id.local_more_download_progress);
            viewHolder.state = (ImageView)convertView.findViewById(R.id.local_more_item_state);
            convertView.setTag(viewHolder);
        }
        // Recycled rows reach here with their holder already in the tag.
        DownloadStoreDO result = (DownloadStoreDO) getItem(position);
        initializeViews(result, (ViewHolder) convertView.getTag(), position);
        return convertView;
    }

    private void initializeViews(DownloadStoreDO storeDO, ViewHolder holder, int position) {
        // Read by position from mList, the same entry as storeDO.
        holder.localMoreItemTitle.setText(Util.getTitle(mList.get(position).name));
        holder.state.setVisibility(View.GONE);
        String type = storeDO.type;
        // Types 2, 3 and 4 are drawn as folders: thumbnail hidden, folder icon marked new while
        // watched is 0, and episode text set only when present; type must not be null, since
        // equals is called on it.
        if (type.equals("2") || type.equals("3") || type.equals("4")) {
            if (storeDO.episode != null) {
                holder.localMoreDownloadProgress.setText(storeDO.episode);
            }
            holder.localMoreItemPic.setVisibility(View.GONE);
            holder.localMoreItemPause
                    .setImageResource((storeDO.watched == 0 ? R.drawable.ic_folder_new
                            : R.drawable.ic_folder));
        } else {
            // Other types are playable files: play icon, the item picture or default_logo_small
            // when pic is null or empty, and the unwatched indicator visible when watched is 0.
            holder.localMoreDownloadProgress.setText(storeDO.episode);
            holder.localMoreItemPic.setVisibility(View.VISIBLE);
            holder.localMoreItemPause
                    .setImageResource(R.drawable.ic_download_play);
            if (storeDO.pic == null || storeDO.pic.equals("")) {
                holder.localMoreItemPic
                        .setImageResource(R.drawable.default_logo_small);
            } else {
                holder.localMoreItemPic.setImageURI(Uri.parse(storeDO.pic));
            }
            holder.state.setVisibility(storeDO.watched == 0 ? View.VISIBLE
                    : View.GONE);
        }

        // The checkbox state is restored on every bind, so a recycled row does not carry another
        // row's tick.
        if (this.getIsSelected() != null) {
            final boolean flag = this.getIsSelected().get(position);
            holder.delCK.setChecked(flag);
        }
        // Checkboxes appear only in edit mode; a setEdit change shows on the next refresh.
        if (isEdit) {
            holder.delCK.setVisibility(View.VISIBLE);
        } else {
            holder.delCK.setVisibility(View.GONE);
        }
    }

    public class ViewHolder {

        private ImageView localMoreItemPause;
        private TextView localMoreItemTitle;
        private TextView localMoreDownloadProgress;
        private SimpleDraweeView localMoreItemPic;

        private ImageView state;// 未观看时显示

        public CheckBox delCK;
    }
}
