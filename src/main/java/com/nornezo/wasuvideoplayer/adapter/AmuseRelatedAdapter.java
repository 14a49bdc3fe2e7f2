/*
 * Feeds AssetItem entries into rows inflated from item_category_amuse, with the items held in
 * ArrayAdapter's own storage once the constructor copies them in. Each new row gets fixed pixel
 * sizes derived from the screen width. Each bind sets the title and picture and, for items that
 * carry an ad object, a corner badge plus the description text.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.Tools;
import com.nornezo.wasuvideoplayer.utils.Util;

import java.util.List;

public class AmuseRelatedAdapter extends ArrayAdapter<AssetItem> {
    Context mContext;

    /**
     * (screen_width - 30dp) / 2; at 1080px and 3x density, (1080 - 90) / 2 = 495px, the width
     * given to amuse_item_ly.
     */
    private int width = (Constants.screen_width - Tools.dip2px(MyApplication.context, 30.0F)) / 2;
    /**
     * 990 * 155 / 330 = 465px in the same example, the height of amuse_item_ly.
     */
    private int height = (Constants.screen_width - Tools.dip2px(MyApplication.context, 30.0F)) * 155 / 330;
    /**
     * 990 * 96 / 330 = 288px in the same example, the height of amuse_item_sub.
     */
    private int subheight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 30.0F)) * 96 / 330;

    public AmuseRelatedAdapter(Context context, List<AssetItem> list) {
        // Resource id 0 is never used for inflation because getView is overridden and inflates its
        // own layout.
        super(context, 0);
        mContext = context;
        setData(list);
    }

    private void setData(List<AssetItem> list) {
        // ArrayAdapter.addAll exists only from API 11, so older devices add items one at a time;
        // either way the list must be non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(list);
        } else {
            for (AssetItem result : list) {
                add(result);
            }
        }
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RAViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_category_amuse, parent, false);
            holder = new RAViewHolder();
            holder.imageView = (SimpleDraweeView) convertView
                    .findViewById(R.id.amuse_item_pic);
            holder.name = (TextView) convertView.findViewById(R.id.amuse_item_name);
            holder.update = (TextView) convertView.findViewById(R.id.amuse_item_update);
            holder.comment = (TextView) convertView.findViewById(R.id.amuse_item_comment);
            holder.one = (LinearLayout) convertView.findViewById(R.id.amuse_item_ly);
            holder.subone = (FrameLayout) convertView.findViewById(R.id.amuse_item_sub);
            // Sizes are applied only when a row is inflated; recycled rows keep the values set
            // here.
            holder.one.getLayoutParams().width = width;
            holder.one.getLayoutParams().height = height;
            holder.subone.getLayoutParams().height = subheight;
            holder.imgv_corner = (ImageView) convertView
                    .findViewById(R.id.imgv_corner);
            convertView.setTag(holder);
        } else {
            holder = (RAViewHolder) convertView.getTag();
        }

        AssetItem result = getItem(position);
        holder.name.setText(Util.getContent(result.title));
        holder.update.setVisibility(View.GONE);
        holder.comment.setVisibility(View.GONE);
        holder.imageView.setImageURI(Uri.parse(result.pic));

        // An item counts as an ad only when both ad_extends and its ad_obj are present; then the
        // badge shows and desc fills the update line, otherwise both are hidden so a recycled ad
        // row loses them.
        if (result.ad_extends != null && result.ad_extends.ad_obj != null) {
            holder.imgv_corner.setVisibility(View.VISIBLE);
            holder.update.setText(result.desc);
            holder.update.setVisibility(View.VISIBLE);
        } else {
            holder.imgv_corner.setVisibility(View.GONE);
            holder.update.setVisibility(View.GONE);
        }
        return convertView;
    }

    class RAViewHolder {
        SimpleDraweeView imageView;
        TextView name, update, comment;
        LinearLayout one;
        FrameLayout subone;
        ImageView imgv_corner;// 广告角标
    }
}
