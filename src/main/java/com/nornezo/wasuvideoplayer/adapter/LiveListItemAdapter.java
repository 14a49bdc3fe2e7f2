/*
 * Shows live channels as rows with picture, name, and the names of the current and next
 * programmes. Two lists describe the same channels: mList holds converted AssetItem values that
 * drive getCount and getItem, while mLiveList is the raw list that getView reads, including its
 * livebill. The constructor and setData fill both from the same argument, so a position means the
 * same channel in each. The raw list is kept by reference, so getView sees any later change the
 * caller makes to it.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.LiveListItem;
import com.nornezo.wasuvideoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class LiveListItemAdapter extends BaseAdapter {

    Context mContext = null;
    List<AssetItem> mList = null;
    /**
     * Raw items as given; getView indexes it with the same position as mList, so both must come
     * from one list of equal length.
     */
    List<LiveListItem> mLiveList = null;

    public LiveListItemAdapter(Context mContext, List<LiveListItem> list) {
        this.mContext = mContext;
        // Created here, so mList is never null afterwards and setData can clear it without a
        // check.
        mList = new ArrayList<AssetItem>();
        changeDatas(list);
        mLiveList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<LiveListItem> list) {
        mList.clear();
        changeDatas(list);
        // Replaced after mList is rebuilt, keeping the two lists paired for the next getView.
        mLiveList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LiveViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_category_live_h, parent, false);
            holder = new LiveViewHolder();
            assert view != null;
            holder.imageView = (SimpleDraweeView) view.findViewById(R.id.channelImg);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvPlayNow = (TextView) view.findViewById(R.id.tvPlayNow);
            holder.tvPlayNext = (TextView) view.findViewById(R.id.tvPlayNext);
            view.setTag(holder);
        } else {
            holder = (LiveViewHolder) view.getTag();
        }
        // Reads pic from the raw item, with the same logo fallback applied in changeDatas.
        LiveListItem data = mLiveList.get(position);
        // Empty or null pic falls back to the logo, matching the picture stored in mList.
        holder.imageView.setImageURI(Uri.parse(TextUtils.isEmpty(data.pic) ? data.logo : data.pic));
        holder.tvTitle.setText(data.name);
        // Cleared first because a recycled row may still show another channel's programmes;
        // without this a channel with no livebill would keep the old text.
        holder.tvPlayNow.setText("");
        holder.tvPlayNext.setText("");
        // Each line is filled only when its part of the schedule exists, with a fixed label in
        // front of the programme name.
        if(data.livebill!=null){
        	if(data.livebill.now!=null){
        		holder.tvPlayNow.setText("正在直播："+data.livebill.now.name);
        	}
        	if(data.livebill.next!=null){
        		holder.tvPlayNext.setText("即将开始："+data.livebill.next.name);
        	}
        }
        return view;
    }

    class LiveViewHolder {
        SimpleDraweeView imageView = null;
        TextView tvTitle = null;
        TextView tvPlayNow = null;
        TextView tvPlayNext = null;
    }

    /**
     * Appends to mList and never clears it. setData clears mList before calling it, so each
     * setData replaces the rows already held.
     */
    private void changeDatas(List<LiveListItem> item) {
        if (mList == null) {
            mList = new ArrayList<AssetItem>();
        }
        AssetItem nItem = null;
        for (LiveListItem oItem : item) {
            nItem = new AssetItem();
            nItem.title = oItem.name;
            nItem.url = oItem.url;
            nItem.pic = oItem.pic;
            if(TextUtils.isEmpty(nItem.pic)){
            	nItem.pic = oItem.logo;
            }
            nItem.id = oItem.id;
            nItem.desc = oItem.desc;
            mList.add(nItem);
        }
    }

}
