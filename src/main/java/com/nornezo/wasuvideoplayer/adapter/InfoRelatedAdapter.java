/*
 * Shows related assets, some of which can be native ads, as rows with a picture, a title, a
 * description and a corner marker. Items live in the ArrayAdapter's own storage, filled once from
 * the constructor's list, and getView reads them back with getItem. For an ad item, the first bind
 * reports the impression and sets a flag on the item so later binds do not report it again.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;

import java.util.List;

public class InfoRelatedAdapter extends ArrayAdapter<AssetItem> {
	Context mContext;

	public InfoRelatedAdapter(Context context, List<AssetItem> list) {
		// Resource id 0 is passed because getView inflates item_info_detail itself and never uses
		// ArrayAdapter's default row.
		super(context, 0);

		mContext = context;
		this.mContext = context;
		setData(list);
	}

	private void setData(List<AssetItem> list) {
		// addAll exists from API 11, so older systems add items one at a time; the list must be
		// non-null in both paths.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.addAll(list);
		} else {
			for (AssetItem item : list) {
				add(item);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_info_detail, parent, false);
			holder = new InfoViewHolder();
			assert view != null;
			holder.pic = (SimpleDraweeView) view
					.findViewById(R.id.info_item_pic);
			holder.name = (TextView) view.findViewById(R.id.info_item_title);
			holder.desc = (TextView) view.findViewById(R.id.info_item_desc);
			holder.imgv_corner = (ImageView) view
					.findViewById(R.id.imgv_corner);
			view.setTag(holder);
		} else {
			holder = (InfoViewHolder) view.getTag();
		}
		holder.name.setText(getItem(position).title);
		holder.desc.setText(getItem(position).desc);
		holder.pic.setImageURI(Uri.parse(getItem(position).pic));

		// An item counts as an ad only when both ad_extends and its ad_obj are present; ad_obj is
		// cast to IMvNativeAd.
		if (getItem(position).ad_extends != null
				&& getItem(position).ad_extends.ad_obj != null) {
			// isShowed lives on the item, so the impression is reported once per item however
			// often its row is rebound.
			if (!getItem(position).ad_extends.isShowed) {
				((IMvNativeAd) (getItem(position).ad_extends.ad_obj))
						.onAdShowed();
				getItem(position).ad_extends.isShowed = true;
			}
			holder.imgv_corner.setVisibility(View.VISIBLE);
		} else {
			holder.imgv_corner.setVisibility(View.GONE);
		}

		return view;
	}

	class InfoViewHolder {
		SimpleDraweeView pic;
		TextView name;
		TextView desc;
		ImageView imgv_corner;
	}
}
