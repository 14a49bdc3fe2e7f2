/*
 * Shows search results as list rows, picking one of five layouts from each item's type string. For
 * series and variety items it also builds rows of episode or issue buttons. getView inflates a
 * layout only when no recycled view is passed in, caches the child views in a ViewHolder set as
 * the view's tag, then calls initializeViews to fill them for the item at that position. Each
 * poster, play, episode and ad click goes through MyplayNowBtnClickListener to gotoActivity, which
 * either reports an ad click to the ad SDK or builds a Bundle and pushes a panel through
 * PanelManage. refreshAdapter must supply the list before any row can be bound, and the
 * OnAssertItemClickListener callbacks are passed on to the listener given to
 * setOnAssertItemClickListener.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.components.OnAssertItemClickListener;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.AssertUtils;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DensityUtil;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;
import com.nornezo.wasuvideoplayer.utils.Util;

import java.util.List;

/**
 * Implements OnAssertItemClickListener only by passing both callbacks on to mListener, so the
 * adapter can sit between a list of items and a single outside handler.
 */
public class SearchContentResultAdapter extends BaseAdapter implements
        OnAssertItemClickListener {

    /**
     * Stays null until refreshAdapter is called; getCount treats null as an empty list, which
     * keeps getItem and getItemViewType from being called on it.
     */
    private List<AssetItem> amuses = null;
    private LayoutInflater layoutInflater;
    private Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * Computed once in the constructor from the screen width and shared by every episode button,
     * so all rows use the same button size until a new adapter is created.
     */
    private int tvBtnWidth;
    private int tvBtnHeight;
    private int artBtnHeight = 0;
    private int artBtnWidth;
    /**
     * These values are the view types returned by getItemViewType; the framework recycles a row
     * only into a slot of the same type, so a convertView always carries the holder built for that
     * type.
     */
    private static final int TYPE_FILM_ITEM = 0;
    private static final int TYPE_TV_AND_MORE_ITEM = 1;
    private static final int TYPE_OTHER_DUAN_ITEM = 2;
    private static final int TYPE_ART_ITEM = 3;
    private static final int TYPE_AD = 5;
    /**
     * Android requires every view type to be below getViewTypeCount, so with TYPE_AD at 5 the
     * count has to be 6 even though only five values are returned.
     */
    private static final int TYPE_MAX_COUNT = TYPE_AD + 1;

    public SearchContentResultAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Fits five buttons across the row. For example, on a 1080-pixel-wide screen where
        // dip2px(context, 30) gives 90, the width is (1080 - 40 - 90) / 5 = 190, and if
        // dip2px(context, 8) gives 24 the height is 190 - 24 = 166.
        tvBtnWidth = (screenWidth - 40 - DensityUtil.dip2px(context, 30)) / 5;
        tvBtnHeight = (int) (tvBtnWidth - DensityUtil.dip2px(context, 8));
        artBtnWidth = (screenWidth - DensityUtil.dip2px(context, 30));
        artBtnHeight = (int) (tvBtnHeight);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no items before
        // refreshAdapter has run.
        return amuses == null ? 0 : amuses.size();
    }

    @Override
    public AssetItem getItem(int position) {
        // No bounds or null check; callers rely on position being below getCount, as the
        // framework's calls are.
        return amuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order stays the
        // same.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int getItemViewType(int position) {
        // Maps the item's type string to a layout. Matching is exact and case-sensitive, so "TV"
        // falls through to the short-video layout rather than the series layout.
        AssetItem obj = amuses.get(position);

        // Null or empty types use the film layout, which needs only the title, poster, actor and
        // play button.
        if (obj.type == null || obj.type.equals("")) {
            return TYPE_FILM_ITEM;
        } else if (obj.type.equals("tv")) {
            return TYPE_TV_AND_MORE_ITEM;
        } else if (obj.type.equals("cartoon")) {
            // A cartoon with no episode data has nothing to put in the episode rows, so it is
            // shown as a single film; with episodes it gets the series layout.
            if (obj.dramadata == null || obj.dramadata.isEmpty()) {
                return TYPE_FILM_ITEM;
            } else {
                return TYPE_TV_AND_MORE_ITEM;
            }
        } else if (obj.type.equals("film")) {
            return TYPE_FILM_ITEM;
        } else if (obj.type.equals("art")) {
            return TYPE_ART_ITEM;
        } else if (obj.type.equals("ad")) {
            return TYPE_AD;
        } else {
            // Every other non-empty string, such as "other", gets the compact layout, which has no
            // actor, play button or hit count views.
            return TYPE_OTHER_DUAN_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Computed once so the same type chooses the layout to inflate and the branch that fills
        // it in initializeViews.
        int type = getItemViewType(position);
        // A recycled view already carries a holder for this type in its tag, so only new views are
        // inflated and looked up.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            switch (type) {
                case TYPE_FILM_ITEM:
                    // Inflated with no parent, so the layout parameters on the XML root are
                    // dropped.
                    convertView = layoutInflater.inflate(
                            R.layout.search_content_result_film_item, null);
                    viewHolder.assetsImg = (SimpleDraweeView) convertView
                            .findViewById(R.id.assets_img);
                    viewHolder.assetsTypeTxt = (TextView) convertView
                            .findViewById(R.id.assets_type_txt);
                    viewHolder.assetsTitleTxt = (TextView) convertView
                            .findViewById(R.id.assets_title_txt);
                    viewHolder.assetsActorTxt = (TextView) convertView
                            .findViewById(R.id.assets_actor_txt);
                    viewHolder.assetsTypeDetailTxt = (TextView) convertView
                            .findViewById(R.id.assets_type_detail_txt);
                    viewHolder.assetsVVTxt = (TextView) convertView
                            .findViewById(R.id.assets_VV_txt);
                    viewHolder.playNowBtn = (Button) convertView
                            .findViewById(R.id.playNowBtn);
                    viewHolder.vipCornermarkImg = (ImageView) convertView
                            .findViewById(R.id.vip_cornermark_img);
                    break;
                // The art layout has only the first button row; more_collect_second_layout stays
                // null in this holder.
                case TYPE_ART_ITEM:
                    convertView = layoutInflater.inflate(
                            R.layout.search_content_result_art_item, null);
                    viewHolder.assetsImg = (SimpleDraweeView) convertView
                            .findViewById(R.id.assets_img);
                    viewHolder.assetsTypeTxt = (TextView) convertView
                            .findViewById(R.id.assets_type_txt);
                    viewHolder.assetsTitleTxt = (TextView) convertView
                            .findViewById(R.id.assets_title_txt);
                    viewHolder.assetsActorTxt = (TextView) convertView
                            .findViewById(R.id.assets_actor_txt);
                    viewHolder.assetsTypeDetailTxt = (TextView) convertView
                            .findViewById(R.id.assets_type_detail_txt);
                    viewHolder.assetsVVTxt = (TextView) convertView
                            .findViewById(R.id.assets_VV_txt);
                    viewHolder.playNowBtn = (Button) convertView
                            .findViewById(R.id.playNowBtn);
                    viewHolder.more_collect_first_layout = (LinearLayout) convertView
                            .findViewById(R.id.more_collect_first_layout);
                    viewHolder.vipCornermarkImg = (ImageView) convertView
                            .findViewById(R.id.vip_cornermark_img);
                    break;
                // Only the series layout looks up both button rows, which the
                // TYPE_TV_AND_MORE_ITEM branch of initializeViews needs.
                case TYPE_TV_AND_MORE_ITEM:
                    convertView = layoutInflater.inflate(
                            R.layout.search_content_result_tv_item, null);
                    viewHolder.assetsImg = (SimpleDraweeView) convertView
                            .findViewById(R.id.assets_img);
                    viewHolder.assetsTypeTxt = (TextView) convertView
                            .findViewById(R.id.assets_type_txt);
                    viewHolder.assetsTitleTxt = (TextView) convertView
                            .findViewById(R.id.assets_title_txt);
                    viewHolder.assetsActorTxt = (TextView) convertView
                            .findViewById(R.id.assets_actor_txt);
                    viewHolder.assetsTypeDetailTxt = (TextView) convertView
                            .findViewById(R.id.assets_type_detail_txt);
                    viewHolder.assetsVVTxt = (TextView) convertView
                            .findViewById(R.id.assets_VV_txt);
                    viewHolder.playNowBtn = (Button) convertView
                            .findViewById(R.id.playNowBtn);
                    viewHolder.more_collect_first_layout = (LinearLayout) convertView
                            .findViewById(R.id.more_collect_first_layout);
                    viewHolder.more_collect_second_layout = (LinearLayout) convertView
                            .findViewById(R.id.more_collect_second_layout);
                    viewHolder.vipCornermarkImg = (ImageView) convertView
                            .findViewById(R.id.vip_cornermark_img);
                    break;
                // This layout has no actor text, play button or hit count, so those holder fields
                // stay null and the binding branch for this type must not touch them.
                case TYPE_OTHER_DUAN_ITEM:
                    convertView = layoutInflater.inflate(
                            R.layout.search_content_result_duan_item, null);
                    viewHolder.assetsImg = (SimpleDraweeView) convertView
                            .findViewById(R.id.assets_img);
                    viewHolder.assetsTypeTxt = (TextView) convertView
                            .findViewById(R.id.assets_type_txt);
                    viewHolder.assetsTitleTxt = (TextView) convertView
                            .findViewById(R.id.assets_title_txt);
                    viewHolder.assetsTypeDetailTxt = (TextView) convertView
                            .findViewById(R.id.assets_type_detail_txt);
                    viewHolder.vipCornermarkImg = (ImageView) convertView
                            .findViewById(R.id.vip_cornermark_img);
                    break;
                // layout01 and imgv_corner are looked up only here, so they are non-null only in
                // holders for ad rows.
                case TYPE_AD:
                    convertView = layoutInflater.inflate(
                            R.layout.search_content_result_ad_item, null);
                    viewHolder.layout01 = (LinearLayout) convertView.findViewById(R.id.layout01);
                    viewHolder.assetsImg = (SimpleDraweeView) convertView
                            .findViewById(R.id.assets_img);
                    viewHolder.assetsTitleTxt = (TextView) convertView
                            .findViewById(R.id.assets_title_txt);
                    viewHolder.assetsTypeDetailTxt = (TextView) convertView
                            .findViewById(R.id.assets_type_detail_txt);
                    viewHolder.imgv_corner = (ImageView) convertView.findViewById(R.id.imgv_corner);
                    viewHolder.vipCornermarkImg = (ImageView) convertView
                            .findViewById(R.id.vip_cornermark_img);
                    break;
                default:
                    break;
            }
            // The holder is stored on the view so a later call that receives this view as
            // convertView can skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        // Any exception while binding, such as a missing view or a null field, is printed and the
        // partly filled row is still returned, so one bad item does not stop the list from
        // drawing.
        try {
            ViewHolder mHolder = (ViewHolder) convertView.getTag();
            initializeViews(getItem(position), mHolder, position, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;

    }

    /**
     * Fills a holder from one item using the same type getView used to inflate the row. Work
     * shared by all types comes first, then a switch sets the fields only that type's layout has.
     * The series and art branches can return early, which is safe because nothing follows the
     * switch.
     */
    private void initializeViews(AssetItem obj, ViewHolder holder,
                                 int position, int type) {
        // A null item leaves the row exactly as it was, including text from any earlier item if
        // the view was recycled.
        if (obj == null)
            return;
        else {
            holder.assetsTitleTxt.setText(obj.title);
            // typestr is preferred and classname is the fallback; when both are empty the text is
            // left unchanged. The short-video branch later overwrites this text in any case.
            if (obj.typestr != null && !obj.typestr.equals("")) {
                holder.assetsTypeDetailTxt.setText(obj.typestr);
            } else if (obj.classname != null && !obj.classname.equals("")) {
                holder.assetsTypeDetailTxt.setText(obj.classname);
            }
            // The poster is clickable for every type; this constructor leaves sid empty, so
            // gotoActivity puts an empty "sid" into the bundle.
            holder.assetsImg
                    .setOnClickListener(new MyplayNowBtnClickListener(obj, position,
                            type));

            // imgv_corner exists only in ad holders. It is hidden here and shown again in the
            // TYPE_AD branch, so all other types skip this step because the field is null.
            if (holder.imgv_corner != null) {
                holder.imgv_corner.setVisibility(View.GONE);
            }

            if (holder.vipCornermarkImg != null) {
                // The mark is shown only when fee is exactly "0"; null, "" or any other value such
                // as "1" hides it, so recycled rows never keep a stale mark.
                holder.vipCornermarkImg.setVisibility(obj.fee == null || obj.fee.equals("") || !obj.fee.equals("0") ? View.GONE : View.VISIBLE);
            }

            switch (type) {
                case TYPE_FILM_ITEM:
                    // Every row with the film layout gets the same fixed label, including
                    // empty-type and cartoon items that were routed here.
                    holder.assetsTypeTxt.setText("电影");
                    // A hit count of 0 shows as blank text instead of "0", and setting "" also
                    // clears the count left by a recycled row.
                    if (obj.hits != 0)
                        holder.assetsVVTxt.setText(obj.hits + "");
                    else
                        holder.assetsVVTxt.setText("");
                    // intropic is preferred for the poster and pic is used when intropic is empty;
                    // the same fallback repeats in the series, art and short-video branches.
                    String filmURL = obj.intropic;
                    if (StringUtils.isEmpty(filmURL)) {
                        filmURL = obj.pic;
                    }
                    holder.assetsImg.setImageURI(Uri.parse(filmURL));
                    if (obj.actor != null && !obj.actor.equals("")) {
                        holder.assetsActorTxt.setText(obj.actor);
                    } else {
                        holder.assetsActorTxt.setText("");
                    }
                    // Unlike the poster, this button is looked up only in the film, art and series
                    // layouts, which is why it is set per branch.
                    holder.playNowBtn
                            .setOnClickListener(new MyplayNowBtnClickListener(obj, position,
                                    type));
                    break;
                case TYPE_TV_AND_MORE_ITEM:
                    holder.playNowBtn
                            .setOnClickListener(new MyplayNowBtnClickListener(obj, position,
                                    type));
                    // A non-empty series string wins. Otherwise, when there are episodes,
                    // AssertUtils builds the label from total_count and the number of episodes in
                    // dramadata.
                    String s = obj.series;
                    if (StringUtils.isEmpty(s) && obj.dramadata != null && obj.dramadata.size() > 0)
                        s = AssertUtils.getDramadataString(obj.total_count, obj.dramadata.size());
                    holder.assetsTypeTxt.setText(s);
                    if (obj.hits != 0)
                        holder.assetsVVTxt.setText(obj.hits + "");
                    else
                        holder.assetsVVTxt.setText("");
                    String mPosterURL = obj.intropic;
                    if (StringUtils.isEmpty(mPosterURL)) {
                        mPosterURL = obj.pic;
                    }
                    holder.assetsImg.setImageURI(Uri.parse(mPosterURL));
                    if (obj.actor != null && !obj.actor.equals("")) {
                        holder.assetsActorTxt.setText(obj.actor);
                    } else {
                        holder.assetsActorTxt.setText("");
                    }

                    // Both rows are hidden when there is no episode data, and the early return
                    // below then leaves them empty.
                    holder.more_collect_first_layout
                            .setVisibility(obj.dramadata == null || obj.dramadata.isEmpty() ? View.GONE
                                    : View.VISIBLE);
                    holder.more_collect_second_layout
                            .setVisibility(obj.dramadata == null || obj.dramadata.isEmpty() ? View.GONE
                                    : View.VISIBLE);

                    if (obj.dramadata == null || obj.dramadata.isEmpty()) {
                        return;
                    } else {
                        // The sorted list is written back into the item, so the item itself is
                        // changed and each later bind sorts it again. Button indexes below refer
                        // to this sorted order.
                        obj.dramadata = Tools
                                .sortDramadatas(obj.dramadata, true);
                        // Five or more episodes fill the first row and use the second row; fewer
                        // fit into one row followed by a "..." button.
                        if (obj.dramadata.size() >= 5) {
                            holder.more_collect_second_layout
                                    .setVisibility(View.VISIBLE);
                            // First row: episodes 1-4 and a "..." button
                            holder.more_collect_first_layout.removeAllViews();
                            // Builds exactly five buttons. The first four play sorted episodes 0
                            // to 3, and the fifth is relabelled "..." and plays episode 0.
                            for (int i = 0; i < 5; i++) {

                                View parentView = layoutInflater.inflate(R.layout.search_result_tv_btn, null);
                                Button tvBtn = (Button) parentView
                                        .findViewById(R.id.tvBtn);
                                // The view is added before its layout params are read because a
                                // view inflated with no parent has none; LinearLayout.addView
                                // gives it default LinearLayout.LayoutParams, which is what makes
                                // the cast below hold.
                                holder.more_collect_first_layout.addView(parentView);
                                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) parentView.getLayoutParams();

                                mLayoutParams.width = tvBtnWidth;
                                mLayoutParams.height = tvBtnHeight;

                                // The label is 1-based: i = 0 shows "1" and i = 3 shows "4". At i
                                // = 4 the label is replaced by "...".
                                tvBtn.setText(i + 1 + "");
                                if (i == 0) {
                                    tvBtn.setTextColor(context.getResources().getColor(R.color.black_text_color));
                                    tvBtn.setBackgroundColor(context.getResources().getColor(R.color.search_result_tv_bg_color));
                                    mLayoutParams.setMargins(0, 0, 10, 0);
                                    tvBtn.setOnClickListener(new MyplayNowBtnClickListener(obj, obj.dramadata.get(i).episodeid));
                                } else if (i == 4) {
                                    tvBtn.setText("...");
                                    tvBtn.setTextColor(context.getResources().getColor(R.color.black_text_color));
                                    tvBtn.setBackgroundColor(context.getResources().getColor(R.color.search_result_tv_bg_color));
                                    tvBtn
                                            .setOnClickListener(new MyplayNowBtnClickListener(obj, obj.dramadata.get(0).episodeid));
                                } else {
                                    tvBtn.setTextColor(context.getResources().getColor(R.color.black_text_color));
                                    tvBtn.setBackgroundColor(context.getResources().getColor(R.color.search_result_tv_bg_color));
                                    mLayoutParams.setMargins(0, 0, 10, 0);
                                    tvBtn
                                            .setOnClickListener(new MyplayNowBtnClickListener(obj, obj.dramadata.get(i).episodeid));
                                }
                                // Setting the params back is what asks for a new layout; changing
                                // width, height and margins in place does not do that on its own.
                                parentView.setLayoutParams(mLayoutParams);

                            }
                            holder.more_collect_first_layout.invalidate();

                            // Second row: episodes from 5 on, or the last five when there are more
                            int secondOffset = obj.dramadata.size() - 4;
                            // For example, 7 episodes give an offset of 3, so buttons 5 to 7 are
                            // drawn; 9 give 5, so buttons 5 to 9. With 20 the offset is 16, which
                            // takes the other branch and draws buttons 16 to 20.
                            if (secondOffset <= 5) {
                                holder.more_collect_second_layout.removeAllViews();

                                // f is the 1-based label, so f = 5 plays the episode at index 4.
                                // This loop draws size - 4 buttons, from one for 5 episodes up to
                                // five for 9.
                                for (int f = 5; f <= obj.dramadata.size(); f++) {
                                    View parentView = layoutInflater.inflate(
                                            R.layout.search_result_tv_btn, null);
                                    Button tvBtn = (Button) parentView
                                            .findViewById(R.id.tvBtn);
                                    ImageView subNewImg = (ImageView) parentView
                                            .findViewById(R.id.subNewImg);
                                    tvBtn.setText(f + "");
                                    tvBtn.setTextColor(context.getResources().getColor(R.color.black_text_color));
                                    tvBtn.setBackgroundColor(context.getResources().getColor(R.color.search_result_tv_bg_color));
                                    holder.more_collect_second_layout.addView(parentView);
                                    LinearLayout.LayoutParams mLayoutParams1 = (LinearLayout.LayoutParams) parentView.getLayoutParams();
                                    mLayoutParams1.width = tvBtnWidth;
                                    mLayoutParams1.height = tvBtnHeight;
                                    // Every button except the last gets a 10-pixel right gap, and
                                    // each gets a 10-pixel top gap that separates the second row
                                    // from the first.
                                    if (f != obj.dramadata.size()) {
                                        mLayoutParams1.setMargins(0, 10, 10, 0);
                                    } else {
                                        mLayoutParams1.setMargins(0, 10, 0, 0);
                                    }
                                    parentView.setLayoutParams(mLayoutParams1);
                                    tvBtn
                                            .setOnClickListener(new MyplayNowBtnClickListener(obj, obj.dramadata.get(f - 1).episodeid));
                                    // Only the highest-numbered episode shows the new-episode
                                    // image; each earlier button hides it explicitly because the
                                    // inflated state is not relied on.
                                    subNewImg.setVisibility(f == obj.dramadata.size() ? View.VISIBLE : View.GONE);
                                }
                                holder.more_collect_second_layout.invalidate();
                            } else {
                                holder.more_collect_second_layout.removeAllViews();
                                // Starting at size - 4 and running through size always draws five
                                // buttons, since size - (size - 4) + 1 = 5, so the row stays as
                                // full as the first one.
                                for (int f = secondOffset; f <= obj.dramadata
                                        .size(); f++) {
                                    View parentView = layoutInflater.inflate(
                                            R.layout.search_result_tv_btn, null);
                                    Button tvBtn = (Button) parentView
                                            .findViewById(R.id.tvBtn);
                                    ImageView subNewImg = (ImageView) parentView
                                            .findViewById(R.id.subNewImg);
                                    tvBtn.setText(f + "");
                                    tvBtn.setTextColor(context.getResources().getColor(R.color.black_text_color));
                                    tvBtn.setBackgroundColor(context.getResources().getColor(R.color.search_result_tv_bg_color));
                                    holder.more_collect_second_layout.addView(parentView);
                                    LinearLayout.LayoutParams mLayoutParams1 = (LinearLayout.LayoutParams) parentView.getLayoutParams();
                                    mLayoutParams1.width = tvBtnWidth;
                                    mLayoutParams1.height = tvBtnHeight;
                                    if (f != obj.dramadata.size()) {
                                        mLayoutParams1.setMargins(0, 10, 10, 0);
                                    } else {
                                        mLayoutParams1.setMargins(0, 10, 0, 0);
                                    }
                                    parentView.setLayoutParams(mLayoutParams1);
                                    tvBtn
                                            .setOnClickListener(new MyplayNowBtnClickListener(obj, obj.dramadata.get(f - 1).episodeid));
                                    subNewImg.setVisibility(f == obj.dramadata.size() ? View.VISIBLE : View.GONE);
                                }
                                holder.more_collect_second_layout.invalidate();
                            }
                        } else {
                            // With one to four episodes the second row is hidden and all episodes
                            // go into the first row, followed by a "..." button.
                            holder.more_collect_second_layout
                                    .setVisibility(View.GONE);
                            holder.more_collect_first_layout.removeAllViews();
                            // One button per episode labelled i + 1, so 3 episodes give "1", "2",
                            // "3". Every button here keeps a 10-pixel right gap.
                            for (int i = 0; i < obj.dramadata.size(); i++) {

                                View parentView = layoutInflater.inflate(R.layout.search_result_tv_btn, null);
                                Button tvBtn = (Button) parentView.findViewById(R.id.tvBtn);
                                ImageView subNewImg = (ImageView) parentView.findViewById(R.id.subNewImg);
                                tvBtn.setText((i + 1) + "");
                                holder.more_collect_first_layout.addView(parentView);
                                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) parentView.getLayoutParams();
                                mLayoutParams.width = tvBtnWidth;
                                mLayoutParams.height = tvBtnHeight;
                                mLayoutParams.setMargins(0, 0, 10, 0);
                                // In this branch the first episode is highlighted with the
                                // selected text color and the orange outline background; the
                                // five-or-more branch draws its first button like the rest.
                                if (i == 0) {
                                    tvBtn.setTextColor(context.getResources().getColor(R.color.search_tab_text_selected_color));
                                    tvBtn.setBackgroundResource(R.drawable.orange_line_white_bg);
                                    tvBtn.setOnClickListener(new MyplayNowBtnClickListener(obj, obj.dramadata.get(i).episodeid));
                                } else {
                                    tvBtn.setTextColor(context.getResources().getColor(R.color.black_text_color));
                                    tvBtn.setBackgroundColor(context.getResources().getColor(R.color.search_result_tv_bg_color));
                                    tvBtn.setOnClickListener(new MyplayNowBtnClickListener(obj, obj.dramadata.get(i).episodeid));

                                }
                                parentView.setLayoutParams(mLayoutParams);
                                // Only the last episode shows the new-episode image.
                                subNewImg.setVisibility(i == obj.dramadata.size() - 1 ? View.VISIBLE : View.GONE);
                            }
                            // The trailing "..." button plays the first sorted episode. With 3
                            // episodes the row holds four buttons: "1", "2", "3" and "...". Its
                            // margins are never set, so it keeps the default params from addView.
                            View parentView = layoutInflater.inflate(R.layout.search_result_tv_btn, null);
                            Button tvBtn = (Button) parentView.findViewById(R.id.tvBtn);
                            tvBtn.setText("...");
                            holder.more_collect_first_layout.addView(parentView);
                            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) parentView.getLayoutParams();
                            mLayoutParams.width = tvBtnWidth;
                            mLayoutParams.height = tvBtnHeight;
                            parentView.setLayoutParams(mLayoutParams);
                            tvBtn.setTextColor(context.getResources().getColor(R.color.black_text_color));
                            tvBtn.setBackgroundColor(context.getResources().getColor(R.color.search_result_tv_bg_color));
                            holder.more_collect_first_layout.invalidate();
                            tvBtn
                                    .setOnClickListener(new MyplayNowBtnClickListener(obj, obj.dramadata.get(0).episodeid));
                        }
                    }


                    break;
                case TYPE_ART_ITEM:
                    // Art rows open the item with an empty sid from the play button; each issue
                    // button below passes its own subset id instead.
                    holder.playNowBtn
                            .setOnClickListener(new MyplayNowBtnClickListener(obj, position,
                                    type));

                    if (obj.hits != 0)
                        holder.assetsVVTxt.setText(obj.hits + "");
                    else
                        holder.assetsVVTxt.setText("");
                    String mPoster2URL = obj.intropic;
                    if (StringUtils.isEmpty(mPoster2URL)) {
                        mPoster2URL = obj.pic;
                    }
                    holder.assetsImg.setImageURI(Uri.parse(mPoster2URL));
                    if (obj.actor != null && !obj.actor.equals("")) {
                        holder.assetsActorTxt.setText(obj.actor);
                    } else {
                        holder.assetsActorTxt.setText("");
                    }
                    // The issue row is visible only when artsubsets has entries; a null list then
                    // returns early and an empty one skips the row setup.
                    holder.more_collect_first_layout
                            .setVisibility(obj.artsubsets == null || obj.artsubsets.isEmpty() ? View.GONE
                                    : View.VISIBLE);
                    // An empty list gets past this check but sets neither assetsTypeTxt nor the
                    // buttons, so those keep whatever the view showed before.
                    if (obj.artsubsets == null) {
                        return;
                    } else {
                        if (!obj.artsubsets.isEmpty()) {
                            // The first subset's ym field followed by "期" labels the item.
                            holder.assetsTypeTxt.setText(obj.artsubsets.get(0).ym + "期");
                            // Caps the issue buttons at three: 5 subsets give 3 buttons, 2 give 2,
                            // 1 gives 1.
                            int col = 0;
                            if (obj.artsubsets.size() >= 3) {
                                col = 3;
                            } else {
                                col = obj.artsubsets.size();
                            }
                            holder.more_collect_first_layout.removeAllViews();
                            for (int f = 0; f < col; f++) {
                                View parentView = layoutInflater.inflate(R.layout.search_result_art_btn, null);
                                Button tvBtn = (Button) parentView.findViewById(R.id.tvBtn);
                                ImageView subNewImg = (ImageView) parentView.findViewById(R.id.subNewImg);
                                tvBtn.setText(obj.artsubsets.get(f).name);
                                // The first issue is highlighted with the selected color, orange
                                // outline and the new image; the others use the plain colors with
                                // the image hidden.
                                if (f == 0) {
                                    tvBtn.setTextColor(context.getResources().getColor(
                                            R.color.search_tab_text_selected_color));
                                    tvBtn.setBackgroundResource(R.drawable.orange_line_white_bg);
                                    subNewImg.setVisibility(View.VISIBLE);
                                } else {
                                    tvBtn.setTextColor(context.getResources().getColor(R.color.black_text_color));
                                    tvBtn.setBackgroundColor(context.getResources().getColor(
                                            R.color.search_result_tv_bg_color));
                                    subNewImg.setVisibility(View.GONE);
                                }
                                holder.more_collect_first_layout.addView(parentView);
                                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) parentView.getLayoutParams();
                                // Issue buttons fill the row width instead of using tvBtnWidth,
                                // reuse the episode button height and have a 10-pixel top gap.
                                mLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                mLayoutParams.height = tvBtnHeight;
                                mLayoutParams.setMargins(0, 10, 0, 0);
                                parentView.setLayoutParams(mLayoutParams);
                                // Passes the subset's id as sid, so the opened panel gets the item
                                // together with the chosen issue.
                                tvBtn.setOnClickListener(new MyplayNowBtnClickListener(obj, obj.artsubsets.get(f).id));
                            }
                            holder.more_collect_first_layout.invalidate();
                        }
                    }
                    break;

                case TYPE_OTHER_DUAN_ITEM:
                    // length is multiplied by 1000 before formatting, so a length of 90 reaches
                    // Util.formatDuring as 90000. A length of 0 leaves the label unchanged.
                    if (obj.length != 0)
                        holder.assetsTypeTxt.setText(Util.formatDuring(obj.length * 1000));
                    String mPoster1URL = obj.intropic;
                    if (StringUtils.isEmpty(mPoster1URL)) {
                        mPoster1URL = obj.pic;
                    }
                    holder.assetsImg.setImageURI(Uri.parse(mPoster1URL));
                    // The short-video layout never looks up an actor view, so the holder field is
                    // null here and the check avoids a NullPointerException.
                    if (holder.assetsActorTxt != null && obj.actor != null && !obj.actor.equals("")) {
                        holder.assetsActorTxt.setText(obj.actor);
                    }
                    // Replaces the typestr or classname text set above with "category>classname".
                    // For example "A" and "B" give "A>B", and a null part is joined as the text
                    // "null" by Java string concatenation.
                    holder.assetsTypeDetailTxt.setText(obj.category + ">"
                            + obj.classname);
                    break;

                case TYPE_AD:

                    // The isShowed flag is stored on the item, not the view, so later binds of the
                    // same item skip onAdShowed even when the row is recycled and scrolled back.
                    if (obj.ad_extends != null && obj.ad_extends.ad_obj != null && obj.ad_extends.isShowed == false) {
                        ((IMvNativeAd) obj.ad_extends.ad_obj).onAdShowed();
                        obj.ad_extends.isShowed = true;
                    }

                    holder.assetsTitleTxt.setText(obj.title);
                    // An empty pic skips loading, so the view keeps any image it already had.
                    if (!StringUtils.isEmpty(obj.pic))
                        holder.assetsImg.setImageURI(Uri.parse(obj.pic));
                    holder.assetsTypeDetailTxt.setText(obj.desc);
                    // Turns back on the corner image that the shared step above hid for this row.
                    holder.imgv_corner.setVisibility(View.VISIBLE);
                    // The whole layout01 area opens the ad. The poster listener set earlier leads
                    // to the same place, because gotoActivity takes the ad path for any item whose
                    // ad_extends has an ad_obj.
                    holder.layout01.setOnClickListener(new MyplayNowBtnClickListener(obj, position,
                            type));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(CategoryDO typeData, AssetItem item) {
        // mListener must be set through setOnAssertItemClickListener first; both callbacks use it
        // without a null check.
        mListener.onClick(typeData, item);
    }

    @Override
    public void onMore(CategoryDO typeData) {
        mListener.onMore(typeData);
    }

    /**
     * 刷新数据
     *
     * @param array
     */
    public void refreshAdapter(List<AssetItem> array) {
        // Keeps the caller's list itself, not a copy. The sort in initializeViews writes into its
        // items, and passing null makes the list show no rows.
        this.amuses = array;
        notifyDataSetChanged();
    }

    /**
     * Holds the child views looked up once per inflated row. Which fields are filled depends on
     * the layout type, and the rest stay null, so binding code must use only the fields its type
     * looked up.
     */
    protected class ViewHolder {
        private SimpleDraweeView assetsImg;
        private TextView assetsTypeTxt;
        private TextView assetsTitleTxt;
        private TextView assetsActorTxt;
        private TextView assetsTypeDetailTxt;
        private Button playNowBtn;
        private TextView assetsVVTxt;
        private LinearLayout more_collect_first_layout;
        private LinearLayout more_collect_second_layout;
        private ImageView vipCornermarkImg;
        ImageView imgv_corner;
        LinearLayout layout01;
    }

    /**
     * Every click in the adapter goes through this listener. Whichever constructor is used,
     * onClick passes only obj and sid to gotoActivity.
     */
    private class MyplayNowBtnClickListener implements View.OnClickListener {

        int position = 0;
        int type = 0;
        AssetItem obj = null;
        String sid = "";

        /**
         * Used for poster, play and ad clicks. position and type are stored, and sid keeps its
         * initial value "".
         */
        public MyplayNowBtnClickListener(AssetItem obj, int position, int type) {
            this.position = position;
            this.type = type;
            this.obj = obj;
        }

        /**
         * Used for episode and issue buttons, where sid is the episodeid or subset id chosen for
         * that button.
         */
        public MyplayNowBtnClickListener(AssetItem obj, String sid) {
            this.obj = obj;
            this.sid = sid;

        }

        @Override
        public void onClick(View v) {
            gotoActivity(obj, sid);
        }
    }

    /**
     * Receives the forwarded onClick and onMore calls; it stays null until
     * setOnAssertItemClickListener is called.
     */
    OnAssertItemClickListener mListener;

    public void setOnAssertItemClickListener(OnAssertItemClickListener l) {
        mListener = l;
    }

    IMvNativeAd mNativeAd;
    AssetItem mAdAssetItem;

    /**
     * Every click ends here. Ad items are reported to the ad SDK and go no further; any other item
     * is put into a Bundle with a category chosen from its type and handed to PanelManage.
     */
    private void gotoActivity(AssetItem obj, String sid) {
        if (obj == null)
            return;
        // Any item whose ad_extends carries an ad_obj is treated as an ad whatever its type
        // string, and after onAdClicked no panel is pushed.
        if (obj.ad_extends != null && obj.ad_extends.ad_obj != null) {
            ((IMvNativeAd) obj.ad_extends.ad_obj).onAdClicked();
            return;
        }
        Bundle bd = new Bundle();
        // The whole item goes in under "DETAIL" and the sid under "sid". sid is empty for poster
        // and play clicks and holds an episode or subset id for the row buttons.
        bd.putSerializable("DETAIL", obj);
        bd.putString("sid", sid);
        // Picks the category from the raw type. A cartoon shown with the film layout still gets
        // the 动漫 category, and a type not named here, such as "ad", gets no "DATA" entry at all.
        if (obj.type == null || obj.type.equals("")) {
            bd.putSerializable("DATA",
                    Constants.getCategory("资讯", null, null));

        } else if (obj.type.equals("tv")) {
            bd.putSerializable("DATA",
                    Constants.getCategory("电视剧", null, null));

        } else if (obj.type.equals("film")) {
            bd.putSerializable("DATA",
                    Constants.getCategory("电影", null, null));
        } else if (obj.type.equals("cartoon")) {
            bd.putSerializable("DATA",
                    Constants.getCategory("动漫", null, null));
        } else if (obj.type.equals("art")) {
            bd.putSerializable("DATA",
                    Constants.getCategory("综艺", null, null));
        } else if (obj.type.equals("other")) {
            bd.putSerializable("DATA",
                    Constants.getCategory("资讯", null, null));
        }

        // Hands the bundle to the PanelManage singleton with the constant 25.
        PanelManage.getInstance().PushView(25, bd);
    }

}
