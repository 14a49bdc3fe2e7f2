/*
 * Binds a list of ListAmuseDO entries to rows inflated from item_category_amuse, showing each
 * entry's name and picture. getView reads mList directly by position and recycles rows through an
 * AViewHolder kept in each row's tag, and setData swaps the list the adapter reads.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.ListAmuseDO;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.List;

/**
 * 综艺adapter
 */
public class AmuseAdapter extends BaseAdapter {
    LayoutInflater mInflater = null;
    List<ListAmuseDO> mList = null;

    /**
     * Half the screen width left after a 30dp margin, e.g. 1080px at 3x density gives (1080 - 90)
     * / 2 = 495px; evaluated once per adapter, so Constants.screen_width must already be set when
     * it is built.
     */
    private int width = (Constants.screen_width - Tools.dip2px(MyApplication.context, 30.0F)) / 2;
    /**
     * Same remaining width scaled by 155/330: 990 * 155 / 330 = 465px in the example above.
     */
    private int height = (Constants.screen_width - Tools.dip2px(MyApplication.context, 30.0F)) * 155 / 330;
    /**
     * 990 * 96 / 330 = 288px in the same example.
     */
    private int subheight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 30.0F)) * 96 / 330;

    public AmuseAdapter(LayoutInflater li, List<ListAmuseDO> list) {
        mInflater = li;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; row data comes from mList inside getView instead.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Only replaces the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(List<ListAmuseDO> list) {
        mList = list;
    }

    class AViewHolder {
        SimpleDraweeView imageView;
        TextView name, update, comment;
        LinearLayout one;
        FrameLayout subone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_category_amuse, parent, false);
            holder = new AViewHolder();
            holder.imageView = (SimpleDraweeView) convertView
                    .findViewById(R.id.amuse_item_pic);
            holder.name = (TextView) convertView.findViewById(R.id.amuse_item_name);
            holder.update = (TextView) convertView.findViewById(R.id.amuse_item_update);
            holder.comment = (TextView) convertView.findViewById(R.id.amuse_item_comment);
            holder.one = (LinearLayout) convertView.findViewById(R.id.amuse_item_ly);
            holder.subone = (FrameLayout) convertView.findViewById(R.id.amuse_item_sub);
            convertView.setTag(holder);
        } else {
            holder = (AViewHolder) convertView.getTag();
        }

        holder.name.setText(mList.get(position).name);
        // Both text views are hidden on every bind, so a recycled row never shows them.
        holder.update.setVisibility(View.GONE);
        holder.comment.setVisibility(View.GONE);
        holder.imageView.setImageURI(Uri.parse(mList.get(position).pic));

        return convertView;
    }
}
