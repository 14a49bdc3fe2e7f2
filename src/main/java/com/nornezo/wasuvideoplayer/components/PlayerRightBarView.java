/*
 * Right-hand player bar with episode, download and favourite buttons. initData clears the old
 * state, stores the category, asset, series and variety data, hides buttons by category name and
 * charge flag, refreshes the favourite and download labels, and shows the episode button only when
 * hasSeries finds episode data. A click opens a fresh popup (the variety popup for category "综艺",
 * the TV-series popup otherwise), in download mode for the download button, or forwards to the
 * controller listener. Orientation and live changes dismiss those popups or hide the whole bar.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.DbUtils;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.model.SonListDO;
import com.nornezo.wasuvideoplayer.model.VarietyDO;

import java.util.List;

public class PlayerRightBarView extends PlayerBaseView implements
		View.OnClickListener {

	Button btnRightEpisodes; 
	View viewTop;
	Button btnRightDown;
	View viewBottom;
	Button btnRightFav;
	private DbUtils mDbUtils;
	private ColorStateList mDownTextColors;
	
	/**
	 * Grouped lists handed to the "综艺" popup; any non-empty value alone makes hasSeries true.
	 */
	private List<List<SonListDO>> mVarieyList;
	/**
	 * Passed to each new variety popup, and pushed into an open one by setVarietySelectedId.
	 */
	private String mVarietySelectedId;
	VarietyDO mDetailVariety;
	private RDJJDO mDetailSeries = null;
	@SuppressWarnings("unused")
	private RDJJDO mDetailSubset = null;
	private CategoryDO mCategoryType = null;
	private AssetItem mAssetData = null;
	
	/**
	 * Both popups are rebuilt on every click; the fields are kept so setOrientation and
	 * setVarietySelectedId can reach the one last shown.
	 */
	PlayerTvSeriesPopWinodw mTvPopupWindow = null;
	PlayerVariertSeriesPopWinodw mVariertPopupWindow = null;

	public PlayerRightBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initEvent();
	}

	/**
	 * cleanData runs first so flags and data from the previous asset don't carry over. This method
	 * only ever hides the download, divider and favourite views, so none of them are set back to
	 * VISIBLE here.
	 */
	public void initData(CategoryDO categoryType, AssetItem assetData, RDJJDO detailSeries, RDJJDO detailSubset, VarietyDO detailVariety, List<List<SonListDO>> varietyLists, boolean isFaved, boolean isDownloaded) {
		cleanData();
		mDetailVariety = detailVariety;
		mCategoryType = categoryType;
		mDetailSeries = detailSeries;
		mDetailSubset = detailSubset;
		mAssetData = assetData;
		mVarieyList = varietyLists;
		
		if (mCategoryType != null) {
			
			// A category with isCharge == 1 loses the download button just as "3D" does.
			if ("3D".equals(mCategoryType.name) || mCategoryType.isCharge == 1) {
				btnRightDown.setVisibility(View.GONE);
				viewBottom.setVisibility(View.GONE);
			}

			if ("直播".equals(mCategoryType.name)) {
				btnRightDown.setVisibility(View.GONE);
				viewBottom.setVisibility(View.GONE);
				btnRightFav.setVisibility(View.GONE);
			}
		}
		// These run after the fields are assigned because setDownloaded calls hasSeries, which
		// reads mVarieyList, mAssetData and mDetailSeries.
		setFaved(isFaved);
		setDownloaded(isDownloaded);

		// The category check matches onClick, where the episode button does nothing without a
		// category.
		if (hasSeries() && mCategoryType != null) {
			btnRightEpisodes.setVisibility(View.VISIBLE);
			viewTop.setVisibility(View.VISIBLE);
		} else {
			btnRightEpisodes.setVisibility(View.GONE);
			viewTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Only replaces the asset; button labels and visibility are not recomputed until the next
	 * initData or setDownloaded.
	 */
	public void setAssetData(AssetItem assetData) {
		mAssetData = assetData;
	}
	
	/**
	 * mAssetData and mVarietySelectedId are left as they are.
	 */
	public void cleanData() {
		mCategoryType = null;
		mDetailSeries = null;
		mDetailSubset = null;
		mDetailVariety = null;
		mVarieyList = null;
		isFavored = false;
		isDownloaded = false;
	}

	private void initView() {
		View convertView = (View) LayoutInflater.from(mContext).inflate(R.layout.view_player_right_bar, this, true);
		btnRightEpisodes = (Button) convertView.findViewById(R.id.btnRightEpisodes);
		viewTop = (View) convertView.findViewById(R.id.viewTop);
		btnRightDown = (Button) convertView.findViewById(R.id.btnRightDown);
		// Default colours are cached so setDownloaded can restore them after greying the download
		// label.
		mDownTextColors = btnRightDown.getTextColors();
		viewBottom = (View) convertView.findViewById(R.id.viewBottom);
		btnRightFav = (Button) convertView.findViewById(R.id.btnRightFav);
	}

	private void initEvent() {
		btnRightEpisodes.setOnClickListener(this);
		btnRightDown.setOnClickListener(this);
		btnRightFav.setOnClickListener(this);
	}

	@Override
	public void setOrientation(int orientation) {
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTvPopupWindow != null && mTvPopupWindow.isShowing()) {
				mTvPopupWindow.dismiss();
			}
			
			if (mVariertPopupWindow != null && mVariertPopupWindow.isShowing()) {
				mVariertPopupWindow.dismiss();
			}
			
		} else {
			// In landscape the bar hides itself when there is no category or the category is "直播".
			if (mCategoryType == null || "直播".equals(mCategoryType.name)) {
				setVisibility(View.GONE);
			}
		}
		
		super.setOrientation(orientation);
	}

	@Override
	public void setVisibility(int visibility) {
		
		// While the base isLive flag is set, every request becomes GONE, so no caller can show the
		// bar during live play.
		if (!isLive) {
			super.setVisibility(visibility);
		} else {
			super.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void setIsLive(boolean isLive) {
		super.setIsLive(isLive);
		
		if (isLive) {
			setVisibility(View.GONE);
		}
	}

	public void setVarietySelectedId(String selectdId) {
		mVarietySelectedId = selectdId;
		if (mVariertPopupWindow != null) {
			mVariertPopupWindow.setSelectId(selectdId);
		}
	}
	
	@Override
	public void setFaved(boolean isfaved) {
		super.setFaved(isfaved);

		if (isfaved) {
			btnRightFav.setText("已收藏");
		} else {
			btnRightFav.setText("收藏");
		}
	}

	@Override
	public void setDownloaded(boolean isDownloaded) {
		super.setDownloaded(isDownloaded);
		// The default colour is restored first; otherwise the grey set below would stay after a
		// later call with false.
		btnRightDown.setTextColor(mDownTextColors);
		
		if (isDownloaded) {
			// With series data the label stays "下载" and only turns grey; without it the label
			// becomes "已下载". Example: isDownloaded true and a non-empty mVarieyList gives a grey
			// "下载".
			if (hasSeries()) {
				btnRightDown.setText("下载");
				btnRightDown.setTextColor(getResources().getColor(R.color.tab_text_off));
			} else {
				btnRightDown.setText("已下载");
			}
		} else {
			btnRightDown.setText("下载");
		}
		
	}

	/**
	 * Whatever is set here, null included, is what each newly built popup receives.
	 */
	public void setDb(DbUtils db) {
		mDbUtils = db;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnRightEpisodes:
			// 选集
			if (mCategoryType != null) {
				if ("综艺".equals(mCategoryType.name)) {
					// The third argument is false here and true in the download case.
					mVariertPopupWindow = new PlayerVariertSeriesPopWinodw(mContext, mDbUtils, false, mScreenHeight, mCategoryType, mAssetData, mDetailSeries, mDetailVariety, mRelatedListener, mVarieyList, mVarietySelectedId);
					mVariertPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mVariertPopupWindow.showPopupWindow(view);
				} else {
					mTvPopupWindow = new PlayerTvSeriesPopWinodw(mContext, mDbUtils, false, mScreenHeight, mCategoryType, mAssetData, mDetailSeries, mRelatedListener);
					mTvPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mTvPopupWindow.showPopupWindow(view);
				}
			}
			break;
		case R.id.btnRightDown:
			// 下载
			if (mCategoryType != null && "综艺".equals(mCategoryType.name)) {
				mVariertPopupWindow = new PlayerVariertSeriesPopWinodw(mContext, mDbUtils, true, mScreenHeight, mCategoryType, mAssetData, mDetailSeries, mDetailVariety, mRelatedListener, mVarieyList, mVarietySelectedId);
				mVariertPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mVariertPopupWindow.showPopupWindow(view);
			} else if (hasSeries()) {
				mTvPopupWindow = new PlayerTvSeriesPopWinodw(mContext, mDbUtils, true, mScreenHeight, mCategoryType, mAssetData, mDetailSeries, mRelatedListener);
				mTvPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mTvPopupWindow.showPopupWindow(view);
			} else {
				mControllListener.onDownload(false);
			}
			break;
		case R.id.btnRightFav:
			// 收藏
			mControllListener.onFav();
			break;
		default:
			break;
		}
		// Reached after every click, the default case included.
		mControllListener.onClickEvent("");
	}

	private boolean hasSeries() {
		// && binds tighter than ||, so the last clause needs only mDetailSeries and its dramadatas
		// to be non-null. An empty dramadatas list still counts, unlike the two size checks.
		// Example: empty mVarieyList, null asset and a series with an empty dramadatas list gives
		// true.
		return ((mVarieyList != null && mVarieyList.size() > 0) || (mAssetData != null && mAssetData.dramadata != null && mAssetData.dramadata.size() > 0) || mDetailSeries != null && mDetailSeries.dramadatas != null);
	}
	
}
