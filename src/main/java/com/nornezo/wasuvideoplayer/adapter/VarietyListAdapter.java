/*
 * Shows a mixed list of SonListDO episodes and up to two AssetItem ads, each row laid out from
 * item_list_variety. setData copies the episodes into a new Object list and, when pageId is 0,
 * puts mAdItem1 at index 1 if the list has more than one entry and mAdItem2 at index 4 if it has
 * more than four. setAdItem1 and setAdItem2 also insert into the current list under the same
 * rules. getView picks ad or episode binding by each element's type and gives the episode whose id
 * equals mSelectedId the selected colours.
 */
package com.nornezo.wasuvideoplayer.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mediav.ads.sdk.interfaces.IMvNativeAd;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.SonListDO;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.TimeTools;

import java.util.ArrayList;
import java.util.List;

public class VarietyListAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	ArrayList<Object> mList = null;
	private AssetItem mAdItem1; // 第一个广告对象
	private AssetItem mAdItem2; // 第二个广告对象
	/**
	 * Ads are placed only while this is 0, so it has to be set before setData or the ad setters
	 * for the pageId check to use it.
	 */
	private int pageId = 0;
	private String mSelectedId;

	public VarietyListAdapter(LayoutInflater mInflater, List<SonListDO> mList) {
		this.mInflater = mInflater;
		setData(mList);
	}

	public int getCount() {
		int count = mList.size();
		return count;
	}

	public void setData(List<SonListDO> data) {

		// With five episodes, both ads set and pageId 0, the list has six entries after ad 1 is
		// added, so ad 2 goes in at index 4, giving E0, A1, E1, E2, A2, E3, E4.
		mList = new ArrayList<Object>();
		for (SonListDO son : data) {
			mList.add(son);
		}

		if (pageId == 0 && mList != null && mList.size() > 1 && mAdItem1 != null) {
			mList.add(1, mAdItem1);
		}

		if (pageId == 0 && mList != null && mList.size() > 4 && mAdItem2 != null) {
			mList.add(4, mAdItem2);
		}

	}

	public void setPageId(int pid) {
		this.pageId = pid;
	}

	/**
	 * 设置选中
	 * 
	 * @param selectId
	 */
	public void setSelectId(String selectId) {
		mSelectedId = selectId;
	}

	public void setAdItem1(AssetItem item1) {
		this.mAdItem1 = item1;
		// The ad goes into whatever list is current, and it is also kept for the next setData.
		if (pageId == 0 && mList != null && mList.size() > 1) {
			mList.add(1, mAdItem1);
		}
	}

	public AssetItem getAdItem1() {
		return mAdItem1;
	}

	public void setAdItem2(AssetItem item2) {
		this.mAdItem2 = item2;
		if (pageId == 0 && mList != null && mList.size() > 4) {
			mList.add(4, mAdItem2);
		}
	}

	public AssetItem getAdItem2() {
		return mAdItem2;
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		SimpleDraweeView item_pic;
		ImageView imgv_vip;// vip标志
		TextView item_update; // 更新,完结,计划
		TextView item_name; // 标题
		TextView item_comment; // 评论数
		LinearLayout layout_variety;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_list_variety, parent, false);
			holder = new ViewHolder();
			holder.item_pic = (SimpleDraweeView) view
					.findViewById(R.id.item_pic);
			holder.imgv_vip = (ImageView) view.findViewById(R.id.imgv_vip);
			holder.item_update = (TextView) view.findViewById(R.id.item_update);
			holder.item_name = (TextView) view.findViewById(R.id.item_name);
			holder.layout_variety = (LinearLayout) view
					.findViewById(R.id.layout_variety);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		/**
		 * 属于adv.
		 */
		if (getItem(position) instanceof AssetItem) {
			final AssetItem item = (AssetItem) getItem(position);
			holder.item_name.setText(item.title);
			holder.item_update.setText(item.desc);
			holder.item_pic.setImageURI(Uri.parse(item.pic));
			holder.imgv_vip.setVisibility(View.VISIBLE);

			// Ad rows take the same white background and text colour as unselected episodes, so a
			// recycled row never keeps the selected colours.
			holder.layout_variety.setBackgroundColor(mInflater.getContext()
					.getResources().getColor(R.color.white));
			holder.item_name.setTextColor(mInflater.getContext().getResources()
					.getColor(R.color.text_series));

			// The SDK is told the ad was displayed only once per item, because the isShowed flag
			// stops later binds of the same item from reporting it again.
			if (item.ad_extends != null && item.ad_extends.ad_obj != null
					&& item.ad_extends.isShowed == false) {
				IMvNativeAd wasuAd = (IMvNativeAd) item.ad_extends.ad_obj;
				wasuAd.onAdShowed(); // adsSDK曝光
				item.ad_extends.isShowed = true;
			}

		} else {
			holder.imgv_vip.setVisibility(View.GONE);
			SonListDO item = (SonListDO) getItem(position);
			if (item != null) {
				holder.item_name.setText(item.name);
				// Cleared first so a recycled row shows no stale text when the time is empty or
				// cannot be formatted.
				holder.item_update.setText("");
				if (!StringUtils.isEmpty(item.time)) {
					/**
					 * 更新时间的格式
					 */
					String tString = item.time;
					// Times that contain a dash are shown as they are. Others go through
					// TimeTools.GetTimeStrFromMimSYMD, and a NumberFormatException leaves the raw
					// value in place.
					if (!item.time.contains("-")) {
						try {
							tString = TimeTools
									.GetTimeStrFromMimSYMD(item.time);
						} catch (NumberFormatException e) {
						}
					}
					if (!TextUtils.isEmpty(tString)) {
						holder.item_update.setText("更新:" + tString);
					}
				}
				holder.item_pic.setImageURI(Uri.parse(item.pic));
				/**
				 * 选中
				 */

				if (item.id.equals(mSelectedId)) {
					setSelectedView(holder.layout_variety, holder.item_name);
				} else {
					setUnSelectedView(holder.layout_variety, holder.item_name);
				}

			}
		}
		return view;
	}

	private void setSelectedView(LinearLayout layout_variety, TextView item_name) {

		layout_variety.setBackgroundColor(mInflater.getContext().getResources()
				.getColor(R.color.variety_color));

		item_name.setTextColor(mInflater.getContext().getResources()
				.getColor(R.color.tab_text_off));

	}

	private void setUnSelectedView(LinearLayout layout_variety,
			TextView item_name) {

		layout_variety.setBackgroundColor(mInflater.getContext().getResources()
				.getColor(R.color.white));

		item_name.setTextColor(mInflater.getContext().getResources()
				.getColor(R.color.text_series));
	}
}
