/*
 * Binds viewing-history entries to rows with a thumbnail, a title, an optional episode line, an
 * imgv_vip marker and a selection toggle used while editing. Selection is a set of row positions,
 * held by reference when the caller passes one in. selectAll, donotselectAll, the toggle's click
 * listener and getView itself all change it. After each bind and each toggle the set is posted to
 * the handler as a SELECT_MAP message. A toggle also pushes the selected count to the hosting
 * HistoryActivity.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.HistoryActivity;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CollectDO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryAdapter extends BaseAdapter {

    public final static int SELECT_MAP = 1;

    private List<CollectDO> mList = null;

    private LayoutInflater mInflater = null;

    private Set<Integer> mSelectMap = null;

    /**
     * While true, getView adds every bound position to the set, so rows bound after selectAll, for
     * example after setData grows the list, also end up selected.
     */
    private boolean isselectall = false;

    private boolean isEdit = false;
    
    private Activity activity=null;

    Handler mHandler;

    /**
     * A null selection set is replaced by a new empty one, so mSelectMap is non-null after
     * construction; the handler must be non-null because every bind sends it a message.
     */
    public HistoryAdapter(LayoutInflater inflater, List<CollectDO> list, Set<Integer> selects,Handler handler, Activity act) {
        mInflater = inflater;
        mList = list;
        mSelectMap = selects;
        if(mSelectMap==null)
        {
            mSelectMap=new HashSet<Integer>();
        }
        this.activity=act;
        mHandler=handler;

    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }
    public void setEdit(boolean flag){
        isEdit = flag;
    }

    /**
     * Marks positions 0..size-1 and leaves the flag set so later binds keep adding positions; with
     * a null list only the flag changes.
     */
    public void selectAll()
    {
        isselectall=true;
        if (mList!=null)
        {
            int len=mList.size();
            for(int i=0;i<len;i++)
                mSelectMap.add(i);
        }
    }
    @SuppressWarnings("unchecked")
    public void setData(List<CollectDO> list) {
        mList = list;
    }


    public Set<Integer> getSelected() {
        return mSelectMap;
    }

    /**
     * Clears the flag as well as the set; with the flag left on, each row would be re-added as it
     * is bound.
     */
    public void donotselectAll(){
        isselectall=false;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder holder = null;
        View view = convertView;
        if(isselectall)
        {
            mSelectMap.add(position);
        }
        if (view == null) {
            view = mInflater.inflate(R.layout.item_history, parent, false);
            holder = new HViewHolder();
            assert view != null;
            holder.pic = (ImageView) view.findViewById(R.id.local_more_item_check);
            holder.img = (SimpleDraweeView) view.findViewById(R.id.local_more_item_img);
            holder.title = (TextView) view.findViewById(R.id.local_more_item_title);
            holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
            holder.imgv_vip = (ImageView) view.findViewById(R.id.imgv_vip);
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }
        // Covers a recycled view whose tag holds no holder by inflating a fresh row with the same
        // lookups as a new view.
        if(holder==null){
            view = mInflater.inflate(R.layout.item_history, parent, false);
            holder = new HViewHolder();
            assert view != null;
            holder.pic = (ImageView) view.findViewById(R.id.local_more_item_check);
            holder.img = (SimpleDraweeView) view.findViewById(R.id.local_more_item_img);
            holder.title = (TextView) view.findViewById(R.id.local_more_item_title);
            holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
            holder.imgv_vip = (ImageView) view.findViewById(R.id.imgv_vip);
            view.setTag(holder);
        }
        holder.title.setText(mList.get(position).name);
        // Only series (电视剧 "11", 动漫 "19") show the episode line.
        if(mList.get(position).type.equals("11")||mList.get(position).type.equals("19")){
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(mList.get(position).episode);
        }else{
            holder.text.setVisibility(View.GONE);
        }
        if (mList.get(position).pic!=null&&!mList.get(position).pic.equals("")) {
            holder.img.setImageURI(Uri.parse(mList.get(position).pic));
        } else {
            holder.img.setImageResource(R.drawable.default_logo_small);
        }
        // The position is re-tagged on every bind because recycled views reuse the toggle; the
        // click listener reads it back to know which row was tapped.
        holder.pic.setTag(position);
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=0;
                pos = (Integer)v.getTag();
                // A tap flips membership and the background at once, without a rebind. Removing a
                // row also drops the select-all flag, so the next bind of that row does not add it
                // back.
                if(!mSelectMap.contains(pos)){
                    mSelectMap.add(pos);
                    v.setBackgroundResource(R.drawable.local_chosen);
                }else {
                    mSelectMap.remove(pos);
                    isselectall=false;
                    v.setBackgroundResource(R.drawable.local_to_choose);
                }
                // The activity given to the constructor must be a HistoryActivity, because the
                // count update that follows casts to it.
                synSelectMap();
                ((HistoryActivity)activity).setDeleteCount(mSelectMap.size());

            }
        });
        if (isEdit) {
            holder.pic.setVisibility(View.VISIBLE);
        } else {
            holder.pic.setVisibility(View.GONE);

        }
        // The background is set from the set on every bind, so recycled toggles show the right
        // state whatever they showed before.
        if(mSelectMap!=null&&mSelectMap.contains(position)){

            holder.pic.setBackgroundResource(R.drawable.local_chosen);
        }else{
            holder.pic.setBackgroundResource(R.drawable.local_to_choose);
        }
        // Only a charge of exactly 1 shows the imgv_vip marker; any other value hides it.
        if (1 == mList.get(position).charge)
        {
            holder.imgv_vip.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imgv_vip.setVisibility(View.GONE);
        }
        // Posting on every bind means scrolling sends one message per row shown.
        synSelectMap();
        return view;
    }

    private void synSelectMap()
    {
        // The message carries the live set itself, so the receiver also sees later changes made
        // through this adapter.
        Message msg=new Message();
        msg.what=SELECT_MAP;
        msg.obj=mSelectMap;
        mHandler.sendMessage(msg);
    }
    class HViewHolder {
        SimpleDraweeView img;
        TextView title;
        TextView text;
        ImageView pic;
        ImageView imgv_vip;
    }
}
