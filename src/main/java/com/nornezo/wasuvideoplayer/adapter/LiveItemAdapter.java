/*
 * Shows live channels as rows of picture and title. changeDatas turns each LiveListItem into an
 * AssetItem, copying name to title with url, pic, id and desc, and falling back to the logo when
 * pic is empty. The constructor and setData both fill the list through it, and getView and getItem
 * read only the converted items. setData clears the list first, so each call replaces the rows
 * rather than adding to them.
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

public class LiveItemAdapter extends BaseAdapter {

    Context mContext = null;
    /**
     * Converted items; getItem returns these AssetItem objects, not the LiveListItem values passed
     * in.
     */
    List<AssetItem> mList = null;

    public LiveItemAdapter(Context mContext, List<LiveListItem> list) {
        this.mContext = mContext;
        // Created before changeDatas runs, so the null branch there is not needed on this path.
        mList = new ArrayList<AssetItem>();
        changeDatas(list);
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
        // Clearing first is what makes this a replacement, since changeDatas only appends.
        if (mList != null) {
            mList.clear();
        }
        changeDatas(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LiveViewHolder holder = null;
        if (view == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while leaving the adding of the view to the list itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
            holder = new LiveViewHolder();
            assert view != null;
            holder.imageView = (SimpleDraweeView) view.findViewById(R.id.channelImg);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            view.setTag(holder);
        } else {
            // The tag set at inflation hands back the same holder, so findViewById runs once per
            // view.
            holder = (LiveViewHolder) view.getTag();
        }
        AssetItem data = mList.get(position);
        // pic already carries the logo fallback applied in changeDatas.
        holder.imageView.setImageURI(Uri.parse(data.pic));
        holder.tvTitle.setText(data.title);
        return view;
    }

    class LiveViewHolder {
        SimpleDraweeView imageView = null;
        TextView tvTitle = null;
    }

    /**
     * Appends to mList and never clears it; setData clears the list before calling this.
     * A null list throws from the for-each.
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
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the logo.
            if(TextUtils.isEmpty(nItem.pic)){
            	nItem.pic = oItem.logo;
            }
            nItem.id = oItem.id;
            nItem.desc = oItem.desc;
            mList.add(nItem);
        }
    }

}
