/*
 * Renders one column as a titled block of up to six tiles plus an optional banner, and forwards
 * taps to an OnAssertItemClickListener. initData fills tiles by index and tags each with that
 * index; onClick turns the tag back into an item from mData, sends header-link taps to onMore with
 * the column's category, and maps the category button to a category looked up by a fixed name.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.ColumnDataItem;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.Tools;

public class RecommendVerticalView extends LinearLayout implements View.OnClickListener{
	Context mContext;
	LinearLayout mHeader;
	TextView txt_title;
	ImageView imageview_icon;
	ImageView imageview_more;
	FrameLayout layout_more;
	RelativeLayout layout_tolist;
	
	ColumnDataItem mData;
	
	VerticalItemView assert01;
	VerticalItemView assert02;
	VerticalItemView assert03;
	VerticalItemView assert04;
	VerticalItemView assert05;
	VerticalItemView assert06;
	
	BannerItemView assert_banner;
	
	Button btn_more_category;
	
	OnAssertItemClickListener mListener;
	
	/**
	 * Integer third of the screen width minus a margin; with screen_width 1080 and dip2px
	 * returning 114, (1080 - 114) / 3 = 322.
	 */
	int mItemWidth	= (Constants.screen_width - Tools.dip2px(MyApplication.context, 38))/3;
	/**
	 * With the same numbers, 966 * 171 / 318 = 519 after integer truncation.
	 */
	int mItemHeight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 38))*171/318;

	public RecommendVerticalView(Context context, ColumnDataItem data) {
		super(context);
		
		initView(context);
		// A null data leaves the tiles unbound until initData is called.
		if (data != null) initData(data);
	}
	
	public void initData(ColumnDataItem data) {
		mData = data;
		
		// column_name and datas must be non-null here; the name is rewritten in place on the
		// passed data object.
		data.column_name = data.column_name.replace("首页", "").replace("图文推荐", "");
		txt_title.setText(data.column_name);
		
		// Items past the sixth are skipped, and tiles for missing indices are neither hidden nor
		// cleared by this method.
		for (int k=0; k<data.datas.size(); k++) {
			final AssetItem rObj	= data.datas.get(k);
			
			if (k == 0) {
				assert01.initData(rObj);
				assert01.setTag(k);
			}
			if (k == 1) {
				assert02.initData(rObj);
				assert02.setTag(k);
			}
			if (k == 2) {
				assert03.initData(rObj);
				assert03.setTag(k);
			}
			if (k == 3) {
				assert04.initData(rObj);
				assert04.setTag(k);
			}
			if (k == 4) {
				assert05.initData(rObj);
				assert05.setTag(k);
			}
			if (k == 5) {
				assert06.initData(rObj);
				assert06.setTag(k);
			}
		}
		
		final CategoryDO categoryType = Constants.getCategory(null, null, mData.column_type);
		// Without a category the more icon and frame are hidden and neither header view gets a
		// listener, so taps on them do nothing.
		if (categoryType != null) {
			layout_tolist.setOnClickListener(this);
			layout_more.setOnClickListener(this);
		}else {
			layout_more.setVisibility(View.GONE);
			imageview_more.setVisibility(View.GONE);
		}
		
		if (mData.banners != null && mData.banners.size()>0) {
			assert_banner.initData(mData.banners.get(0));
		}else {
			assert_banner.setVisibility(View.GONE);
		}
		// The category button gets its listener only when the category name matches this fixed
		// string; it is set GONE in both branches.
		if (categoryType != null && "电影".equals(categoryType.name)){
			btn_more_category.setVisibility(View.GONE);
			btn_more_category.setOnClickListener(this);
		}else {
			btn_more_category.setVisibility(View.GONE);
		}
	}
	
	private void initView(Context context) {
		mContext		= context;
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.item_recommend_six, this, true);

		layout_tolist = (RelativeLayout)convertView.findViewById(R.id.layout_tolist);
		layout_more = (FrameLayout) convertView.findViewById(R.id.layout_more);
		imageview_more = (ImageView)convertView.findViewById(R.id.imageview_more);
		
		txt_title		= (TextView) convertView.findViewById(R.id.txt_title);
		btn_more_category = (Button)convertView.findViewById(R.id.btn_more_category);
		imageview_icon		= (ImageView) convertView.findViewById(R.id.imageview_icon);
		
		assert_banner			= (BannerItemView) convertView.findViewById(R.id.assert_banner);
		assert01				= (VerticalItemView) convertView.findViewById(R.id.assert01);
		assert02				= (VerticalItemView) convertView.findViewById(R.id.assert02);
		assert03				= (VerticalItemView) convertView.findViewById(R.id.assert03);
		assert04				= (VerticalItemView) convertView.findViewById(R.id.assert04);
		assert05				= (VerticalItemView) convertView.findViewById(R.id.assert05);
		assert06				= (VerticalItemView) convertView.findViewById(R.id.assert06);
		
		assert_banner.setOnClickListener(this);
		assert01.setOnClickListener(this);
		assert02.setOnClickListener(this);
		assert03.setOnClickListener(this);
		assert04.setOnClickListener(this);
		assert05.setOnClickListener(this);
		assert06.setOnClickListener(this);
	}
	
	public void setOnAssertItemClickListener(OnAssertItemClickListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onClick(View view) {
		
		// The category button is checked before the listener null check and ignores the column,
		// always passing the category looked up by its fixed name.
		if (view.getId()==R.id.btn_more_category){
			CategoryDO categoryType = Constants.getCategory("付费", null, null);
			mListener.onMore(categoryType);
			return;
		}	
		if (mListener == null) return;
		final CategoryDO categoryType = Constants.getCategory(null, null, mData.column_type);
		if (view.getId() == R.id.layout_tolist || view.getId() == R.id.layout_more) {
			if (categoryType != null) mListener.onMore(categoryType);
		}else {
			AssetItem item = null;
			if (view.getTag() != null) {
				// Tags are the Integer indices set in initData; the banner has none, so a null tag
				// selects the first banner.
				int index = Integer.parseInt(view.getTag().toString());
				if (mData.datas != null && mData.datas.size() > index) {
					item = mData.datas.get(index);
				}
			}else {
				if (mData.banners != null && mData.banners.size()>0) {
					item = mData.banners.get(0);
				}
			}
			// No callback when the index is beyond datas or when there is no banner.
			if (mListener != null && item != null) {
				mListener.onClick(categoryType,item);
			}
		}
	}
}
