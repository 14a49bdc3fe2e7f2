/*
 * Abstract base for the app's fragments. It supplies shared lifecycle logging and analytics, a
 * loading dialog, data setters, empty hooks for subclasses, and a VAST banner ad. initViews finds
 * and hides the optional layout_ad container, and initDatas creates the progress dialog.
 * initWasuBannerAds fills that container with a fresh VASTView whose listener shows the container
 * once the ad loads and hides it on stop, skip, close or error. Screen size is read in
 * onActivityCreated and sets the banner dimensions. The banner is stopped in onDestroyView and the
 * dialog dismissed in onDestroy.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.maihehd.sdk.vast.VASTView;
import com.maihehd.sdk.vast.VASTViewListener;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.WasuDetailPlayerActivity;
import com.nornezo.wasuvideoplayer.components.OnRelatedClickListener;
import com.nornezo.wasuvideoplayer.config.ADWasuConstants;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.utils.StringUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.util.List;

/**
 * 所有Fragment的基类
 * 
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    protected FrameLayout mContentFrame;
    private AlertDialog mAlertDialog;
    protected ProgressDialog mProgress;
    protected RDJJDO mDetailData = null;
    protected CategoryDO mCategoryType = null;
    protected OnRelatedClickListener mListener;
    protected View mRemoteView;
    protected AssetItem mAssetData = null;
    private AlertDialog.Builder mDialogBuilder;

    protected String mSelectId;

    /**
     * Screen size in pixels from the default display; both are 0 until onActivityCreated or
     * initDatas runs.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * At most one banner is kept. A previous banner is stopped before being replaced, and the
     * field is cleared when the view is destroyed.
     */
    private VASTView mVastBannerView;
    /**
     * Banner container. It stays null when the layout has no layout_ad, and then initWasuBannerAds
     * and setAdVisibility do nothing.
     */
    RelativeLayout mLayout_ad;
    protected List<AssetItem> mRelatedList;
    public void setAssetData(AssetItem data) {
        this.mAssetData = data;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.e("Base fragment onActivityCreated banner");
        getScreenWidthAndHeight();
    }
    
    @Override
    public void onDestroyView() {
        // The banner belongs to the view hierarchy being torn down, so it is stopped and released
        // here rather than in onDestroy.
        if (this.mVastBannerView != null) {
            LogUtil.e("Base fragment mVastBannerView stop banner");
            this.mVastBannerView.stopAd();
            this.mVastBannerView = null;
        }
        LogUtil.e("Base fragment onDestroyView banner");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
      LogUtil.e("Base fragment onResume banner");
        super.onResume();
        MobclickAgent.onPageStart("BaseFragment");
    }
    
    @Override
    public void onPause() {
        LogUtil.e("Base fragment onPause banner");
        super.onPause();
        MobclickAgent.onPageEnd("BaseFragment");
    }

    @Override
    public void onDestroy() {
        LogUtil.e("Base fragment destory banner");
        if (mProgress != null) { // 不释放的话,windows leak
            // 占用
            mProgress.dismiss();
            mProgress = null;
        }
        super.onDestroy();
    }

    /**
     * 加载ActionBar
     */
    protected void initActionBar() {
    }

    /**
     * 初始化试图
     */
    protected void initViews() {
        // getView() must already exist, so this can only run after onCreateView has returned. The
        // container starts hidden, and the ad listener shows it once an ad loads.
        if (getView().findViewById(R.id.layout_ad) != null) {
            mLayout_ad = (RelativeLayout) getView().findViewById(R.id.layout_ad);
            mLayout_ad.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    protected void initDatas() {
        // Needs an attached activity. It also re-reads the screen size, so the banner width stays
        // current if this runs later.
        mProgress = new ProgressDialog(getActivity());
        mProgress.setTitle("");
        mProgress.setMessage(getString(R.string.player_loading_msg));
        mProgress.setIndeterminate(true);
        getScreenWidthAndHeight();
    }

    /**
     * 加载titlebar
     */
    protected void initTitleBar() {

    }

    public void setRelatedClickListener(OnRelatedClickListener l) {
        mListener = l;
    }

    /**
     * 设置数据
     * 
     * @param obj
     * @param cid
     *            cid
     * @param type
     */
    public void setData(Object obj, String cid, int type) {
    }

    /**
     * 设置相关视频Fragment的被选中的视频ID
     * 
     * @param selectId
     *            selectId selectId
     */
    public void setSelectId(String selectId) {
        mSelectId = selectId;
    }

    protected void initEvents() {
    }

    /**
     * 加载数据
     * 
     * @param c
     * @param detailData
     * @param obj
     * @param selectId
     * @param isRefleshRelated
     */
    public void setData(CategoryDO c, AssetItem detailData, RDJJDO obj, String selectId, boolean isRefleshRelated) {
        // The category is overwritten only when c is non-null. Detail data, asset data and
        // selectId are always overwritten, even with null.
        mDetailData = obj;
        if (c != null)
            mCategoryType = c;
        mAssetData = detailData;
        mSelectId = selectId;
    }

    /**
     * 加载相关推荐
     * 
     * @param url
     */
    public void setRelated(String url) {
    }

    public boolean nextRelated(String videoId) {
        return false;
    }

    public void setAdVisibility(boolean isShow) {
        if (isShow) {
            if (mLayout_ad != null) {
                mLayout_ad.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLayout_ad != null) {
                mLayout_ad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing before initDatas has created the dialog, or after releaseProgress has cleared
     * it.
     */
    protected void showProgress(boolean isShow) {
        if (mProgress != null) {
            if (isShow)
                mProgress.show();
            else
                mProgress.dismiss();
        }
    }

    protected void releaseProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    private void getScreenWidthAndHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;// 获取分辨率宽度
        mScreenHeight = dm.heightPixels;
    }

    public void initWasuBannerAds(String videoUrl) {
        // Returns early when the fragment has no activity or no banner container. Otherwise it
        // clears the container, stops any previous banner and builds the creative query. The query
        // is the base creative URL, then &cid= with the video id taken from videoUrl when
        // non-empty, &ccid= with the category cid, and &vd= with the asset length divided by 1000
        // when the length is positive.
        if (getActivity() == null || mLayout_ad == null) {
            return;
        }
        mLayout_ad.removeAllViews();
        WasuDetailPlayerActivity.PLAYER_AD_TYPE type = WasuDetailPlayerActivity.PLAYER_AD_TYPE.BANNER;
        if (this.mVastBannerView != null) { // 释放缓存视图，防止内存泄露
            this.mVastBannerView.stopAd();
            this.mVastBannerView = null;
        }
        this.mVastBannerView = new VASTView(getActivity(), this.mVastViewListener);
        mLayout_ad.addView(this.mVastBannerView);
        String enviroments = ADWasuConstants.getEnviroments(type);
        StringBuilder creativeData = new StringBuilder();
        creativeData.append(ADWasuConstants.getCreativeUrl(mCategoryType, type, getActivity(), ""));

        // 拼接广告请求参数
        String videoId = Tools.getVideoIdFromUrl(videoUrl);
        if (!StringUtils.isEmpty(videoId)) {
            creativeData.append("&cid=");
            creativeData.append(videoId);
        }
        if (mCategoryType != null) {
            creativeData.append("&ccid=");
            creativeData.append(mCategoryType.cid);
        }
        if (mAssetData != null && mAssetData.length > 0) {
            creativeData.append("&vd=");
            // Integer division: for example, a length of 125000 gives vd=125, and a length of 999
            // gives vd=0.
            creativeData.append("" + mAssetData.length / 1000);
        }
        // Keeps a 640:100 width-to-height ratio: for example, a 1080 px wide screen gives
        // 1080*100/640 = 168, with the fraction dropped.
        int adheight = mScreenWidth * 100 / 640;
        this.mVastBannerView.initAd(mScreenWidth, adheight, "normal", 500, creativeData.toString(), enviroments);
    }

    /**
     * AdLoaded and AdStopped use mLayout_ad without a null check. A banner exists only after
     * initWasuBannerAds has confirmed mLayout_ad is non-null.
     */
    VASTViewListener mVastViewListener = new VASTViewListener() {

        @Override
        public void AdLoaded() {
            mLayout_ad.setVisibility(View.VISIBLE);
            if (mVastBannerView != null) {
                // If startAd throws, the ad is handled as stopped, which hides the container.
                try {
                    mVastBannerView.startAd();
                } catch (Exception e) {
                    AdStopped();
                }
            }
        }

        @Override
        public void AdStarted() {
            LogUtil.e("banner ad start");

        }

        @Override
        public void AdStopped() {
            LogUtil.e("banner ad stop");
            mLayout_ad.setVisibility(View.GONE);
        }

        @Override
        public void AdSkipped() {
            AdStopped();
        }

        @Override
        public void AdError() {
            if (mLayout_ad != null) {
                mLayout_ad.setVisibility(View.GONE);
            }
            if (mVastBannerView != null) {
                mVastBannerView.stopAd();
            }
        }

        @Override
        public void AdClickThru(String url, String id, Boolean playerHandles) {
            // mListener must have been set through setRelatedClickListener before a banner is
            // clicked.
            mListener.onAdClick(true);
        }

        @Override
        public void AdUserClose() {
            if (mLayout_ad != null) {
                mLayout_ad.setVisibility(View.GONE);
            }
            AdStopped();
        }

        @Override
        public void AdUserSkip() {
            Boolean skipable = true;
            if (skipable) {
                // Skips the ad first, then hides the container so no empty banner area remains.
                if (mVastBannerView != null) {
                    mVastBannerView.skipAd();
                }
                if (mLayout_ad != null) {
                    mLayout_ad.setVisibility(View.GONE);
                }
            }
        }

    };

}
