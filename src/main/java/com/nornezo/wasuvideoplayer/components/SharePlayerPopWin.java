/*
 * Slide-in popup that covers the right half of the screen and shares the current video to Sina, QQ
 * or QZone through Umeng's ShareAction. The constructor measures the screen width, inflates the
 * content, sizes the popup to half the width and the full height, and wires the four buttons. Call
 * showAtRight with the detail objects before a share button is tapped, because onClick builds the
 * title, description, link and thumbnail from them. Each share button first checks the network,
 * then composes the content with fallbacks, starts the share with umShareListener (which shows a
 * toast for the outcome) and dismisses the popup without waiting for the result.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.utils.StringUtils;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.model.CategoryDO;
import com.nornezo.wasuvideoplayer.model.RDJJDO;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

public class SharePlayerPopWin implements View.OnClickListener {
    private Context context;
    private Activity shareActivity;
    private PopupWindow popupWindow;
    private boolean isShow = false;
    private View parentView;
    private View contentView;
    private RDJJDO mDetailSeries = null;
    private RDJJDO mDetailSubset = null;
    private CategoryDO mCategoryType = null;
    private AssetItem mAssetData = null;
    private int mScreenWidth = 0;

    public SharePlayerPopWin(View parentView, Context context) {

        this.parentView = parentView;
        this.context = context;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        shareActivity = (Activity) context;

        DisplayMetrics dm = new DisplayMetrics();
        shareActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half this width is used both as the popup width and as its x position. On a 1080-pixel
        // screen the popup is 540 pixels wide and starts at x = 540, filling the right half.
        mScreenWidth = dm.widthPixels;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_player_share, null);
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setWidth(mScreenWidth / 2);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popwin_right_anim);


        contentView.findViewById(R.id.pop_btn_close).setOnClickListener(this);
        contentView.findViewById(R.id.shareToSinaBtn).setOnClickListener(this);
        contentView.findViewById(R.id.shareToQQBtn).setOnClickListener(this);
        contentView.findViewById(R.id.shareToQZoneBtn).setOnClickListener(this);

        popupWindow.setOutsideTouchable(true);

    }

    /**
     * 在在右边显示PopupWindow
     */
    public void showAtRight(RDJJDO detailSeries, RDJJDO detailSubset, AssetItem assetData) {
        // Any of the three may be null; onClick checks each one before reading its fields.
        mDetailSubset = detailSubset;
        mDetailSeries = detailSeries;
        mAssetData = assetData;

        // With NO_GRAVITY, the offsets are measured from the top-left corner, so y = 0 and x =
        // half the width place the popup's top-left corner at the top of the screen's horizontal
        // middle.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, mScreenWidth/2, 0);
        isShow = true;
    }

    /**
     * 关闭窗口
     */
    public void dismiss() {
        isShow = false;
        popupWindow.dismiss();
    }

    /**
     * Reports the PopupWindow's own state, so it also reflects closes that did not go through
     * dismiss().
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Close is handled before the network check, so it works offline.
        if (viewId == R.id.pop_btn_close) {
            dismiss();
        } else {
            // When offline, a toast is shown and the method returns with the popup still open.
            if (!TANetWorkUtil.isNetworkConnected(MyApplication.context)) {
                ShowMessage.TostMsg(shareActivity
                        .getString(R.string.data_loading_error));
                return;
            } else { // 分享url
                // The title comes from the subset name, then the series name, then the asset
                // title, then a fixed app-name fallback. Each block fills it only while it is
                // still empty, so the first non-empty value wins. For example, a null subset, an
                // empty series name and an asset title "X" give "X".
                String title = "";
                if (mDetailSubset != null) {
                    if (StringUtils.isEmpty(title)) {
                        if (!StringUtils.isEmpty(mDetailSubset.name)) {
                            title = mDetailSubset.name;
                        }
                    }
                }
                if (mDetailSeries != null) {
                    if (StringUtils.isEmpty(title)) {
                        if (!StringUtils.isEmpty(mDetailSeries.name)) {
                            title = mDetailSeries.name;
                        }
                    }
                }
                if (mAssetData != null) {
                    if (StringUtils.isEmpty(title)) {
                        if (!StringUtils.isEmpty(mAssetData.title)) {
                            title = mAssetData.title;
                        }
                    }
                }
                if (StringUtils.isEmpty(title)) {
                    title = "星河视频";
                }

                // Same priority for the description, checked with the app's own StringUtils. An
                // empty candidate leaves desc empty, so the next source is still tried.
                String desc = "";
                if (mDetailSubset != null) {
                    if (com.nornezo.wasuvideoplayer.utils.StringUtils.isEmpty(desc)) {
                        desc = mDetailSubset.desc;
                    }
                }// /设置描述
                if (mDetailSeries != null) {
                    if (com.nornezo.wasuvideoplayer.utils.StringUtils.isEmpty(desc)) {
                        desc = mDetailSeries.desc;
                    }
                }
                if (mAssetData != null) {
                    if (com.nornezo.wasuvideoplayer.utils.StringUtils.isEmpty(desc)) {
                        desc = mAssetData.desc;
                    }
                }
                // Long descriptions are cut to their first 30 characters plus "...", so a
                // 45-character text becomes 33 characters. An empty result gets a fixed welcome
                // line.
                if (!com.nornezo.wasuvideoplayer.utils.StringUtils.isEmpty(desc)) {
                    if (desc.length() > 30) {
                        desc = desc.substring(0, 30) + "...";
                    }
                } else {
                    desc = "欢迎使用星河视频客户端";
                }

                // 分享内容
                String targetUrl = "http://www.tvportal.example";
                if (mDetailSubset != null && !com.nornezo.wasuvideoplayer.utils.StringUtils.isEmpty(mDetailSubset.wap_url)) {
                    if (mDetailSubset.wap_url.indexOf("http://") == -1 && mDetailSubset.wap_url.indexOf("https://") == -1) {
                        targetUrl = "http://" + mDetailSubset.wap_url;
                    } else {
                        targetUrl = mDetailSubset.wap_url;
                    }
                }

                if (com.nornezo.wasuvideoplayer.utils.StringUtils.isEmpty(targetUrl)) {
                    targetUrl = "http://www.tvportal.example";
                }
                String imageUrl = "";

                // Only the subset supplies a thumbnail; otherwise UMImage receives an empty
                // string.
                if (mDetailSubset != null)
                    imageUrl = mDetailSubset.pic;

                // 设置缩略图
                UMImage localImage = new UMImage(context, imageUrl);

                // Each share stores this spinner in Umeng's static Config.dialog just before
                // calling share(). setCancelable(true) lets the back key close it.
                ProgressDialog myDialog = new ProgressDialog(shareActivity);
                // 设置进度条风格，风格为圆形，旋转的

                myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // 设置ProgressDialog 提示信息
                myDialog.setMessage("Loading...");
                // 设置ProgressDialog 的进度条是否不明确
                myDialog.setIndeterminate(false);
                // 设置ProgressDialog 是否可以按退回按键取消
                myDialog.setCancelable(true);


                switch (viewId) {
                    case R.id.pop_btn_close:
                        dismiss();
                        break;



                    case R.id.shareToSinaBtn:
                        Config.dialog = myDialog;

                        // 设置分享内容
                        try {
                            // Sina receives one combined text of the title, description,
                            // attribution and link, wrapped in try/catch. QZone and QQ get the
                            // title and text separately and have no try block.
                            String text = title + "\n" + desc + ",分享来自于@星河视频 " + targetUrl;
                            new ShareAction(shareActivity)
                                    .setPlatform(SHARE_MEDIA.SINA)//传入平台
                                    .setCallback(umShareListener)//设置监听器
                                    .withText(text)
                                    .withMedia(localImage)
                                    .withTargetUrl(targetUrl)
                                    .share();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The popup closes as soon as sharing starts; the outcome arrives later
                        // through umShareListener.
                        dismiss();
                        break;

                    case R.id.shareToQZoneBtn:
                        Config.dialog = myDialog;
                        new ShareAction(shareActivity)
                                .setPlatform(SHARE_MEDIA.QZONE)//传入平台
                                .setCallback(umShareListener)//设置监听器
                                .withTitle(title)
                                .withText(desc)
                                .withMedia(localImage)
                                .withTargetUrl(targetUrl)
                                .share();

                        dismiss();
                        break;
                    case R.id.shareToQQBtn:
                        Config.dialog = myDialog;
                        new ShareAction(shareActivity).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                                .withTitle(title)
                                .withText(desc)
                                .withMedia(localImage)
                                .withTargetUrl(targetUrl)
                                .share();

                        dismiss();
                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * Shared by all three platforms. Each callback shows a short toast naming the platform,
     * followed by a success, failure or cancel message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
