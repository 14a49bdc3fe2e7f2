/*
 * Player top bar: a title with back, favourite, download and share buttons in portrait, and in
 * landscape a strip with a definition (bitrate) button and a share button. initData resets the
 * fields, chooses the title, closes any open definition popup, refreshes the favourite and
 * download icons and reapplies the current orientation. setOrientation then decides each button's
 * visibility from the orientation, the category name and isLive. The definition button opens a
 * list of the subset's vods; picking a different bitrate updates mBitrate and notifies
 * mControllListener. Each click is forwarded to mControllListener and then ends with onClickEvent.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.PlayUrlInfo;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.DefinitionAdapter;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.model.SonListDO;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.StringUtils;

import java.util.List;

public class PlayerTopBarView extends PlayerBaseView implements View.OnClickListener {

    TextView tvTitleP;
    ImageButton btnBackP;
    LinearLayout llayoutbtn;
    ImageButton btnFavP;
    ImageButton btnDownP;
    ImageButton btnShareP;
    Button btn_ad_back;
    RelativeLayout layout_title_bar;
    // 横屏下使用控件
    LinearLayout layout_land_controll;
    Button btn_land_definition;
    ImageButton btn_land_share;

    private DefinitionAdapter mAdapter;
    private List<List<SonListDO>> mVarieyList;
    private DbUtils dbUtils = null;
    private RDJJDO mDetailSeries = null;
    private RDJJDO mDetailSubset = null;
    private CategoryDO mCategoryType = null;
    private AssetItem mAssetData = null;
    /**
     * Compared with each picked vod's bitrate to detect a real change, and passed to the adapter
     * each time the list opens.
     */
    private String mBitrate = "高清";

    /**
     * Created once, on the first share click, and reused, so it stays tied to whichever share
     * button was clicked first.
     */
    SharePlayerPopWin mSharePopup = null;
    /**
     * Set to null by dismissPopupWindow, the popup's touch handler and initData; closing by any
     * other route leaves the old reference here.
     */
    PopupWindow mPopupWindow = null;

    public PlayerTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        dbUtils = DataBaseHelper.getInstance(mContext);
        initView();
        initEvent();
    }

    private void initView() {
        View convertView = (View) LayoutInflater.from(mContext).inflate(R.layout.view_player_top_bar, this, true);
        tvTitleP = (TextView) convertView.findViewById(R.id.tvTitleP);
        btnBackP = (ImageButton) convertView.findViewById(R.id.btnBackP);
        llayoutbtn = (LinearLayout) convertView.findViewById(R.id.llayoutbtn);
        btnFavP = (ImageButton) convertView.findViewById(R.id.btnFavP);
        btnDownP = (ImageButton) convertView.findViewById(R.id.btnDownP);
        btnShareP = (ImageButton) convertView.findViewById(R.id.btnShareP);

        btn_ad_back = (Button) convertView.findViewById(R.id.btn_ad_back);
        layout_title_bar = (RelativeLayout) convertView.findViewById(R.id.layout_title_bar);

        layout_land_controll = (LinearLayout) convertView.findViewById(R.id.layout_land_controll);
        btn_land_definition = (Button) convertView.findViewById(R.id.btn_land_definition);
        btn_land_share = (ImageButton) convertView.findViewById(R.id.btn_land_share);

    }

    /**
     * Works like the right bar's initData, but also sets the title and the definition button.
     */
    public void initData(CategoryDO categoryType, AssetItem assetData, RDJJDO detailSeries, RDJJDO detailSubset,
            List<List<SonListDO>> varietyLists, boolean isFaved, boolean isDownloaded) {
        cleanData();

        mAssetData = assetData;
        mCategoryType = categoryType;
        mDetailSeries = detailSeries;
        mDetailSubset = detailSubset;
        mVarieyList = varietyLists;
        
        // The series name is tried before the asset title, and a subset name then overrides both.
        // Example: series "A" with subset "A 1" shows "A 1".
        if (mDetailSeries != null  && !StringUtils.isEmpty(mDetailSeries.name)) {
            setTitle(mDetailSeries.name);
        } else if (mAssetData != null && !StringUtils.isEmpty(mAssetData.title)) {
            setTitle(mAssetData.title);
        }
        
        if (mDetailSubset != null && !StringUtils.isEmpty(mDetailSubset.name)) {
            setTitle(mDetailSubset.name);
            btn_land_definition.setVisibility(View.VISIBLE);
        } else {
            btn_land_definition.setVisibility(View.INVISIBLE);
        }
        
        // An open popup would still list the previous subset's vods, so it is closed and dropped.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        
        setFaved(isFaved);
        setDownloaded(isDownloaded);
        // Reapplying the current orientation makes the button visibility match the new category.
        setOrientation(mOrientation);

    }

    /**
     * Branches are tested in order and the first match wins; only the last one looks at isLive. A
     * button that a branch doesn't touch keeps its earlier visibility: the "3D" branch, for
     * example, leaves both share buttons as they were.
     */
    private void showPortraitButton() {
        if (mCategoryType != null && ("3D".equals(mCategoryType.name) || mCategoryType.isCharge == 1)) {
            btnDownP.setVisibility(View.INVISIBLE);
            btnFavP.setVisibility(View.VISIBLE);

        } else if (mCategoryType != null && "直播".equals(mCategoryType.name)) {
            btnDownP.setVisibility(View.INVISIBLE);
            btnFavP.setVisibility(View.INVISIBLE);
            btn_land_share.setVisibility(View.INVISIBLE);
            btnShareP.setVisibility(View.GONE);
        } else if (mCategoryType != null
                && ("3D".equals(mCategoryType.name) || "TVB".equals(mCategoryType.name) || "直播".equals(mCategoryType.name))) {
            btn_land_share.setVisibility(View.INVISIBLE);
            btnShareP.setVisibility(View.GONE);
        } else {
            if (!isLive) {
                btnFavP.setVisibility(View.VISIBLE);
                btnDownP.setVisibility(View.VISIBLE);
                btn_land_share.setVisibility(View.VISIBLE);
            } else {
                btn_land_share.setVisibility(View.INVISIBLE);
                btnFavP.setVisibility(View.INVISIBLE);
                btnDownP.setVisibility(View.INVISIBLE);
            }
            btnShareP.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides fav, download and landscape share and sets the title; it doesn't set isLive or
     * touch mAssetData.
     */
    public void initLiveData(String title) {
        cleanData();

        btnDownP.setVisibility(View.INVISIBLE);
        btnFavP.setVisibility(View.INVISIBLE);
        btn_land_share.setVisibility(View.INVISIBLE);

        setTitle(title);
    }

    /**
     * mAssetData and mBitrate keep their values, so the last bitrate stays selected across assets.
     */
    public void cleanData() {
        mCategoryType = null;
        mDetailSeries = null;
        mDetailSubset = null;
        mVarieyList = null;
        isFavored = false;
        isDownloaded = false;
    }

    public void setTitle(int resId) {
        setTitle(mContext.getString(resId));
    }

    public void setTitle(String msg) {
        tvTitleP.setText(msg);
    }

    @Override
    public void setFaved(boolean isfaved) {
        super.setFaved(isfaved);
        setFavButton();
    }

    @Override
    public void setDownloaded(boolean isDownloaded) {
        super.setDownloaded(isDownloaded);
        setDownloadButton();
    }

    @Override
    public void setPlayAD(boolean isPlay) {
        super.setPlayAD(isPlay);

        // While an ad plays, the whole title bar is replaced by the single ad back button.
        if (isPlay) {
            btn_ad_back.setVisibility(View.VISIBLE);
            layout_title_bar.setVisibility(View.GONE);
        } else {
            btn_ad_back.setVisibility(View.GONE);
            layout_title_bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setIsLive(boolean isLive) {
        super.setIsLive(isLive);
        // Share, favourite and download visibility depends on isLive, so the current orientation
        // is reapplied.
        setOrientation(mOrientation);
    }

    @Override
    public void setOrientation(int orientation) {
        // Portrait closes the share popup, rebuilds the portrait buttons and hides the landscape
        // strip. Landscape hides fav and download with GONE, which showPortraitButton undoes on
        // the way back.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mSharePopup != null && mSharePopup.isShowing()) {
                mSharePopup.dismiss();
            }
            
            showPortraitButton();
            layout_land_controll.setVisibility(View.GONE);
        } else {
            btnFavP.setVisibility(View.GONE);
            btnDownP.setVisibility(View.GONE);
            
            if (mDetailSubset != null ) {
                btn_land_definition.setVisibility(View.VISIBLE);
            } else {
                btn_land_definition.setVisibility(View.INVISIBLE);
            }
            
            layout_land_controll.setVisibility(View.VISIBLE);
            // && binds tighter than ||, so isLive alone is enough to hide the share button.
            if (mCategoryType != null
                    && ("3D".equals(mCategoryType.name) || "TVB".equals(mCategoryType.name) || "直播".equals(mCategoryType.name))
                    || isLive) {
                btn_land_share.setVisibility(View.INVISIBLE);
            } else {
                btn_land_share.setVisibility(View.VISIBLE);
            }
            
        }
        
        // The base call comes last, after this class has applied its own visibility.
        super.setOrientation(orientation);
    }

    private void setFavButton()

    {
        // Reads the isFavored flag that super.setFaved has just set, so it must run after that
        // call.
        if (isFavored) {
            getResources().getDrawable(R.drawable.player_topp_btn_fav_p);
            btnFavP.setImageResource(R.drawable.player_topp_btn_fav_p);
        } else {
            getResources().getDrawable(R.drawable.player_topp_btn_fav_n);
            btnFavP.setImageResource(R.drawable.player_topp_btn_fav_n);
        }
    }

    private void setDownloadButton() {
        // Reads the isDownloaded flag set by super.setDownloaded, so it must run after that call.
        if (isDownloaded) {
            getResources().getDrawable(R.drawable.player_topp_btn_down_p);
            btnDownP.setImageResource(R.drawable.player_topp_btn_down_p);
        } else {
            getResources().getDrawable(R.drawable.player_topp_btn_down_n);
            btnDownP.setImageResource(R.drawable.player_topp_btn_down_n);
        }
    }

    private void initEvent() {
        btnBackP.setOnClickListener(this);
        llayoutbtn.setOnClickListener(this);
        btnFavP.setOnClickListener(this);
        btnDownP.setOnClickListener(this);
        btnShareP.setOnClickListener(this);
        btn_ad_back.setOnClickListener(this);
        btn_land_definition.setOnClickListener(this);
        btn_land_share.setOnClickListener(this);

    }

    /**
     * Does nothing without a subset. The arrow points up while the popup is open and is set back
     * down whenever it closes. Width is a fixed 200 px, height
     * fills the parent, and the popup is focusable.
     */
    private void showPopupWindow() {
        if (mDetailSubset != null) {

            View popupWindowDefinitional = LayoutInflater.from(mContext).inflate(R.layout.pop_player_definition, null,
                    false);
            ListView lvSelection = (ListView) popupWindowDefinitional.findViewById(R.id.lvSelection);
            // List positions map one-to-one onto mDetailSubset.vods, which onItemClick relies on.
            mAdapter = new DefinitionAdapter(getContext(), mDetailSubset.vods, mBitrate);
            lvSelection.setAdapter(mAdapter);
            mPopupWindow = new PopupWindow(popupWindowDefinitional, 200, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 修改箭头
                    Drawable drawableDown = getResources().getDrawable(R.drawable.player_definition_arrow_down);
                    btn_land_definition.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                }
            });
            mPopupWindow.showAsDropDown(btn_land_definition);
            // A touch on the popup's content view closes it and resets the arrow; returning false
            // leaves the event unconsumed.
            popupWindowDefinitional.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    // 修改箭头
                    Drawable drawableRight = getResources().getDrawable(R.drawable.player_definition_arrow_down);
                    btn_land_definition.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                    return false;
                }
            });
            lvSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes straight into vods, the same list the adapter was built
                    // from.
                    PlayUrlInfo urlInfo = mDetailSubset.vods.get(position);

                    // Picking the bitrate already in use does nothing. Otherwise the label, the
                    // listener and the list all update, and the popup stays open.
                    if (!urlInfo.bitrate.equals(mBitrate)) {

                        setBitrate(urlInfo.bitrate);
                        mControllListener.onChangeBitrate(urlInfo);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            // 修改箭头
            Drawable drawableRight = getResources().getDrawable(R.drawable.player_definition_arrow_up);
            btn_land_definition.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        }
    }

    /**
     * Only acts while the popup is showing, so it can be called at any time.
     */
    public void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            // 修改箭头
            Drawable drawableRight = getResources().getDrawable(R.drawable.player_definition_arrow_down);
            btn_land_definition.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        }
    }

    /**
     * Only stores the value and relabels the button; an open list is not redrawn by this call.
     */
    public void setBitrate(String bitrate) {
        mBitrate = bitrate;
        btn_land_definition.setText(mBitrate);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.btnBackP:
            mControllListener.onBack();
            break;
        case R.id.btn_ad_back:
            mControllListener.onBack();
            break;
        case R.id.btnFavP:
            mControllListener.onFav();
            break;
        case R.id.btnDownP:
            mControllListener.onDownload(false);
            break;
        case R.id.btnShareP:
        case R.id.btn_land_share:
            if (mSharePopup == null) {
                mSharePopup = new SharePlayerPopWin(view, mContext);
            }
            
            // A click while the popup is already showing leaves it as it is.
            if (!mSharePopup.isShowing()) {
                mSharePopup.showAtRight(mDetailSeries, mDetailSubset, mAssetData);
            }
            break;
        case R.id.btn_land_definition:
            showPopupWindow();
            break;
        default:
            break;
        }

        // Sent after every click, the default case included.
        mControllListener.onClickEvent("");

    }
}
