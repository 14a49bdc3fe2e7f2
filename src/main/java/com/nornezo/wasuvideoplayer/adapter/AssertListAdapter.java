/*
 * Turns AssetItem entries into grid cells, building a HorizontalItemView or a VerticalItemView for
 * each position according to mImageType. The items live in ArrayAdapter's storage and are replaced
 * with setData or extended with addDatas. setCategory and setImageType change how the next getView
 * call renders, and cell sizes are fixed pixel values derived from the screen width.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.components.HorizontalItemView;
import com.nornezo.wasuvideoplayer.components.VerticalItemView;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.List;

public class AssertListAdapter extends ArrayAdapter<AssetItem> {
    Context mContext;
    public static final int TYPE_H = 1;// 横版
    public static final int TYPE_V = 2;// 竖版
    /**
     * Has no branch of its own in getView: any type other than TYPE_H, this one included, takes
     * the vertical layout.
     */
    public static final int TYPE_L = 3;
    int mImageType = 1;
    CategoryDO mCategoryType;

    /**
     * Two columns with a 26dp gutter: at 1080px and 3x density, (1080 - 78) / 2 = 501px.
     */
    private int mWidth = (Constants.screen_width - Tools.dip2px(MyApplication.context, 26.0F)) / 2;
    /**
     * Three columns with a 38dp gutter: (1080 - 114) / 3 = 322px in the same example.
     */
    private int mSixwidth = (Constants.screen_width - Tools.dip2px(MyApplication.context, 38.0F)) / 3;
    /**
     * 966 * 171 / 318 = 519px in the same example, about 1.6 times mSixwidth.
     */
    private int mSixheight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 38.0F)) * 171 / 318;

    public AssertListAdapter(Context context, List<AssetItem> list,
                             CategoryDO type, int imageType) {
        super(context, 0);
        mContext = context;
        setData(list);
        mImageType = imageType;
        mCategoryType = type;
    }

    public void setCategory(CategoryDO type){
        mCategoryType = type;
    }

    public void setImageType(int v){
        mImageType = v;
    }

    /**
     * Leaves the list empty and mCategoryType null, so vertical cells show the VIP mark until
     * setCategory is called.
     */
    public AssertListAdapter(Context context, int ImageType) {
        super(context, 0);
        mContext = context;
        mImageType = ImageType;
    }

    public void setData(List<AssetItem> list) {
        // Clearing first makes this a replacement rather than an append; with ArrayAdapter's
        // default notify-on-change, each step already notifies the list.
        clear();
        addDatas(list);
    }

    public void addDatas(List<AssetItem> list) {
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

        // A fresh view is built on every call and convertView is not reused.
        View view = null;

        if (mImageType == TYPE_H) {
            view = new HorizontalItemView(mContext, getItem(position), mCategoryType);
            view.setLayoutParams(new AbsListView.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            boolean isShowVip = true;
            // Only a category named "付费" (paid) hides the VIP mark; a null category or a blank
            // name keeps it shown.
            if (mCategoryType != null && !StringUtils.isEmpty(mCategoryType.name)
                    && "付费".equals(mCategoryType.name)) {
                isShowVip = false;
            }
            view = new VerticalItemView(mContext, getItem(position), isShowVip);
            view.setLayoutParams(new AbsListView.LayoutParams(mSixwidth, mSixheight));
        }

        return view;
    }

    class AViewHolder {
        SimpleDraweeView imageView;
        TextView name, update, comment;
        LinearLayout one;
        FrameLayout subone;
    }
}
