/*
 * Binds a list of download records to rows that show a thumbnail, a title, a status icon and a
 * progress or play-status line, plus a checkbox used while editing. Each record's episode text
 * picks the row's look: waiting, downloading, paused, completed, or a fallback error. Selection is
 * kept in a position-indexed map of booleans. The constructor fills it with false, selectAll and
 * donotselectAll rewrite it, and getView reads it when binding each checkbox. Callers can swap the
 * list with setData and the map with setSelected, and neither call touches the other.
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
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.utils.Util;
import com.nornezo.wasuvideoplayer.utils.assets_download.Tool;

import java.util.LinkedHashMap;
import java.util.List;

public class DownloadStillAdapter extends BaseAdapter {

    public final static int SELECT_MAP = 1;

    private List<DownloadStoreSubDO> mList = null;

    private LayoutInflater mInflater = null;

    private boolean isEdit = false;

    /**
     * Keys are list positions 0..size-1, not record identities, so an entry belongs to a row slot
     * rather than to a particular record.
     */
    private LinkedHashMap<Integer, Boolean> isSelected = null;

    private Activity activity = null;

    Handler mHandler;

    public DownloadStillAdapter(
            LayoutInflater inflater,
            List<DownloadStoreSubDO> list,
            Handler handler,
            ListView lv,
            Activity act) {
        mInflater = inflater;
        mList = list;
        this.lv = lv;
        activity=act;
        mHandler=handler;
        // Builds the selection map with one false entry per position; with a null list the map is
        // created but stays empty.
        if(isSelected==null)
        {
            isSelected=new LinkedHashMap<Integer, Boolean>();
            if(mList!=null)
            {
                for(int i=0;i<mList.size();i++)
                {
                    isSelected.put(i, false);
                }
            }
        }

    }
    /**
     * getSelected and getIsSelected hand out the same live map, so changes made through either are
     * seen by the next getView.
     */
    public LinkedHashMap<Integer, Boolean> getSelected() {
        return isSelected;
    }
    public void setSelected(LinkedHashMap<Integer, Boolean> map) {
        isSelected=map;
    }
    public LinkedHashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    /**
     * Overwrites entries 0..size-1 with true without clearing first, so keys beyond the current
     * size are kept; a null list leaves the map unchanged.
     */
    public void selectAll()
    {
        if(mList!=null)
        {
            int len=mList.size();
            for(int i=0;i<len;i++)
            {
                isSelected.put(i, true);
            }
        }
    }
    /**
     * Clears, then refills with false for every current position, so keys left from a longer
     * earlier list are dropped; with a null list the map is left untouched.
     */
    public void donotselectAll()
    {
        if (mList!=null)
        {
            isSelected.clear();
            for(int i=0;i<mList.size();i++)
            {
                isSelected.put(i, false);
            }
        }
    }
    /**
     * Replaces the list only; the selection map keeps its old keys until selectAll, donotselectAll
     * or setSelected rebuilds it.
     */
    public void setData(List<DownloadStoreSubDO> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }
    public void setEdit(boolean flag){
        isEdit = flag;
    }
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ListView lv;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflated without a parent, so the root layout_ attributes of item_download_still are
            // not applied to the row.
            view = mInflater.inflate(R.layout.item_download_still, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.delCK = (CheckBox) view
                    .findViewById(R.id.local_more_item_check);
            viewHolder.img = (SimpleDraweeView) view
                    .findViewById(R.id.local_more_item_pic);
            viewHolder.state = (ImageView) view
                    .findViewById(R.id.local_more_item_state);
            viewHolder.pause = (ImageView) view
                    .findViewById(R.id.local_more_item_pause);
            viewHolder.title = (TextView) view
                    .findViewById(R.id.local_more_item_title);
            viewHolder.process = (TextView) view
                    .findViewById(R.id.local_more_download_progress);

            // The holder is stored on the view so recycled rows skip the lookups; new and recycled
            // rows are then bound the same way through initializeViews.
            view.setTag(viewHolder);
        }

        initializeViews(((DownloadStoreSubDO) getItem(position)),
                (ViewHolder) view.getTag(), position);
        return view;
    }

    /**
     * Every status branch sets both the pause icon and the process text, so a recycled row never
     * keeps the previous record's status. episode must be non-null, because equals and indexOf are
     * called on it.
     */
    private void initializeViews(DownloadStoreSubDO storeSubDO, ViewHolder holder,
                                 final int position) {
        // Reset first because only the completed branch may show the state icon again.
        holder.state.setVisibility(View.GONE);
        // Waiting and completed are matched exactly, while downloading and paused are matched by
        // substring, so longer texts containing those markers still match and are shown unchanged.
        if (storeSubDO.episode.equals("等待中")) {
            holder.pause
                    .setImageResource(R.drawable.ic_download_loading);
            holder.process.setText("等待中...");
        } else if (storeSubDO.episode.indexOf("正在下载") != -1) {
            holder.process.setText(storeSubDO.episode);

            holder.pause.setImageResource(R.drawable.ic_download_ing);
        } else if (storeSubDO.episode.indexOf("下载暂停") != -1) {
            holder.process.setText(storeSubDO.episode);

            holder.pause
                    .setImageResource(R.drawable.ic_download_pause);
        } else if (storeSubDO.episode.equals("下载已完成")) {
            holder.process.setText("下载已完成");
            holder.pause
                    .setImageResource(R.drawable.ic_download_play);
            // The state icon shows only when watched is exactly 0.
            holder.state.setVisibility(storeSubDO.watched==0? View.VISIBLE : View.GONE);

            // For a completed download the process line becomes the formatted size and the play
            // status joined by a full-width bar, or the play status alone when length is 0 or
            // negative. For example, a positive length with status 未观看 gives bytes2KBOrMB(length)
            // followed by ｜未观看. playStatus must be non-null here.
            if(storeSubDO.playStatus.equals("播放完成")){
                if( storeSubDO.length>0){
                    holder.process.setText(Tool.bytes2KBOrMB(storeSubDO.length)+"｜"+storeSubDO.playStatus);
                }else{
                    holder.process.setText(storeSubDO.playStatus);
                }
            }else  if(storeSubDO.playStatus.equals("已观看0%")){
                if( storeSubDO.length>0){
                    holder.process.setText(Tool.bytes2KBOrMB(storeSubDO.length)+"｜"+storeSubDO.playStatus);
                }else{
                    holder.process.setText(storeSubDO.playStatus);
                }
            }else  if(storeSubDO.playStatus.equals("未观看")){
                if( storeSubDO.length>0){
                    holder.process.setText(Tool.bytes2KBOrMB(storeSubDO.length)+"｜未观看");
                }else{
                    holder.process.setText(storeSubDO.playStatus);
                }
            }else{
                if( storeSubDO.length>0){
                    holder.process.setText(Tool.bytes2KBOrMB(storeSubDO.length)+"｜"+storeSubDO.playStatus);
                }else{
                    holder.process.setText(storeSubDO.playStatus);
                }
            }


        } else {
            // Any episode text not matched above falls through to the retry message and fault
            // icon, an empty string included.
            holder.process.setText("网络异常,请点击重试");
            holder.pause
                    .setImageResource(R.drawable.ic_download_fault);
        }
        holder.title.setText(Util.getContent(storeSubDO.name));
        if (storeSubDO.pic != null && !storeSubDO.pic.equals("")) {
            holder.img.setImageURI(Uri.parse(storeSubDO.pic));
        } else {
            holder.img.setImageResource(R.drawable.default_logo_small);
        }
        if (storeSubDO.pic != null && !storeSubDO.pic.equals("")) {
            holder.img.setImageURI(Uri.parse(storeSubDO.pic));
        } else {
            holder.img.setImageResource(R.drawable.default_logo_small);
        }
        holder.title.setText(Util.getContent(storeSubDO.name));

        // The checkbox is shown only in edit mode; its checked state is still bound below in
        // either mode.
        if (isEdit) {
            holder.delCK.setVisibility(View.VISIBLE);
        } else {
            holder.delCK.setVisibility(View.GONE);

        }
        // Checked state is applied only when the map holds an entry for this position; otherwise
        // the checkbox keeps the state left by its previous binding.
        if (getIsSelected()!=null&&getIsSelected().get(position)!=null){

            holder.delCK.setChecked(getIsSelected().get(position));
        }



    }

    /**
     * Holds the row's child views; delCK is public, so code outside the adapter can reach the
     * checkbox through the view's tag.
     */
    public class ViewHolder {
        SimpleDraweeView img;
        public CheckBox delCK;
        TextView title;
        ImageView state;
        ImageView pause;
        TextView process;
    }



}
