/*
 * Shows related assets as cards with a title and picture, and for ad items also a corner badge and
 * description. The given list is copied into ArrayAdapter's storage at construction. Card sizes
 * are computed once per adapter from Constants.screen_width, so that value must be set before the
 * adapter is created. For an ad item, onAdShowed is called on the first bind only, tracked by the
 * item's isShowed flag, so rebinding the same item after scrolling does not report it again.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.List;

public class RelatedAdapter extends ArrayAdapter<AssetItem> {

	Context mContext = null;
	/**
	 * The width is a third of the screen width minus 40dp of margin, and the two heights scale
	 * that same width by 171/318 and 141/318. For example, on a 1080 px screen where dip2px gives
	 * 120 for 40, the available 960 gives a width of 320, a height of 516 and an inner height of
	 * 425 after integer division.
	 */
	private int sixwidth = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) / 3;
	private int sixheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 171 / 318;
	private int sixsubheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 141 / 318;

	public RelatedAdapter(Context context, List<AssetItem> list) {
		super(context, 0);
		this.mContext = context;
		setData(list);
	}

	private void setData(List<AssetItem> list) {
		// addAll(Collection) only exists from HONEYCOMB onward, so older platforms add the items
		// one by one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.addAll(list);
		} else {
			for (AssetItem item : list) {
				add(item);
			}
		}
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ReViewHolder{
		TextView name;
		TextView update;
		ImageView imageView;
		ImageView imgv_corner;
		LinearLayout one;
		FrameLayout subone;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_category_series, parent, false);
			holder = new ReViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.item_series_name);
			holder.update = (TextView) convertView
					.findViewById(R.id.item_series_upate);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_series_pic);
			holder.imgv_corner = (ImageView) convertView.findViewById(R.id.imgv_corner);
			holder.one = (LinearLayout) convertView.findViewById(R.id.item_series_ly);
			holder.subone = (FrameLayout) convertView.findViewById(R.id.item_series_sub);
			// Sizes are set only when the view is inflated; recycled views already carry them.
			holder.one.getLayoutParams().width = sixwidth;
			holder.one.getLayoutParams().height = sixheight;
			holder.subone.getLayoutParams().height = sixsubheight;
			convertView.setTag(holder);
		} else {
			holder = (ReViewHolder) convertView.getTag();
		}
		// Hidden by default and shown again below only for ad items, since a recycled card may
		// still show a previous ad's description.
		holder.update.setVisibility(View.GONE);
		holder.name.setText(getItem(position).title);
		String picUrl = getItem(position).intropic;
		// intropic is preferred, with pic as the fallback. If both are empty, the image is
		// cleared.
		picUrl = TextUtils.isEmpty(picUrl)?getItem(position).pic:picUrl;
		if (!TextUtils.isEmpty(picUrl)) {
			holder.imageView.setImageURI(Uri.parse(picUrl));
		} else {
			holder.imageView.setImageURI(null);
		}
		// An item is treated as an ad only when both ad_extends and its ad object are present.
		if(getItem(position).ad_extends != null && getItem(position).ad_extends.ad_obj != null){
			// isShowed lives on the item, so the impression is reported once per item, not once
			// per bind.
			if (!getItem(position).ad_extends.isShowed) {
				((IMvNativeAd)getItem(position).ad_extends.ad_obj).onAdShowed();
				getItem(position).ad_extends.isShowed = true;
			}
			holder.imgv_corner.setVisibility(View.VISIBLE);
			holder.update.setText(getItem(position).desc);
			holder.update.setVisibility(View.VISIBLE);
		}else{
			// Only the badge needs resetting here, because the update text was already hidden
			// above.
			holder.imgv_corner.setVisibility(View.GONE);
		}
		return convertView;
	}

}
