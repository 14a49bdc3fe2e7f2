/*
 * Shows short-lived feedback in the middle of the video in one of three areas. These are a loading
 * panel with a message, a logo, or an info overlay with text, an icon and a vertical level bar for
 * volume or brightness. Each show method hides the other areas. showInfo schedules a delayed
 * message on mHandler that fades out and hides the whole view, and each new call restarts that
 * timer instead of adding another.
 */
package com.nornezo.wasuvideoplayer.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;

/**
 * 播放器中间部分显示信息
 *
 */
public class PlayerCenterView extends PlayerBaseView{


    /**
     * Message code the handler matches to run the fade-out.
     */
    private static final int FADE_OUT_INFO = 1010;


    ProgressBar pbLoading;
    TextView tvPlayMsg;
    ImageView img_logo;
    RelativeLayout rlLoding;
    RelativeLayout player_overlay_info;
    FrameLayout mVerticalBar;
    View mVerticalBarProgress;
    TextView tvInfo;
    ImageView imgvOoverlay;

    public PlayerCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initEvent();
    }

    private void initView() {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.view_player_center, this, true);

        pbLoading=(ProgressBar)convertView.findViewById(R.id.pbLoading);
        tvPlayMsg=(TextView)convertView.findViewById(R.id.tvPlayMsg);
        img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
        rlLoding=(RelativeLayout)convertView.findViewById(R.id.rlLoding);
        player_overlay_info = (RelativeLayout) convertView.findViewById(R.id.player_overlay_info);
        mVerticalBar = (FrameLayout)convertView.findViewById(R.id.verticalbar);
        mVerticalBarProgress = convertView.findViewById(R.id.verticalbar_progress);
        tvInfo = (TextView) convertView.findViewById(R.id.player_overlay_textinfo);
        imgvOoverlay = (ImageView) convertView.findViewById(R.id.player_overlay_image);
    }

    @Override
    public void setOrientation(int mOrientation) {
        super.setOrientation(mOrientation);
    }

    private void initEvent() {

    }

    /**
     * 传入message信息
     */
    public void setLoading(String msg) {
        // Unlike setTitle(int), this leaves the panel's own visibility unchanged.
        tvPlayMsg.setText(msg);
        pbLoading.setVisibility(View.VISIBLE);
        player_overlay_info.setVisibility(View.GONE);
        img_logo.setVisibility(View.GONE);
        rlLoding.setVisibility(View.VISIBLE);
    }
    public void setTitle(int msg) { //显示标题 隐藏LOGO
        // The int goes to TextView.setText(int), so it must be a string resource id.
        tvPlayMsg.setText(msg);
        img_logo.setVisibility(View.GONE);
        rlLoding.setVisibility(View.VISIBLE);
        player_overlay_info.setVisibility(View.GONE);

        setVisibility(View.VISIBLE);
    }
    /**
     * Both branches hide the info overlay; the logo is left as it is.
     */
    public void showLoading(boolean isShow) {//影藏或不影藏显示加载界面
        if (isShow) {
            rlLoding.setVisibility(View.VISIBLE);
            player_overlay_info.setVisibility(View.GONE);
        } else {
            rlLoding.setVisibility(View.GONE);
            player_overlay_info.setVisibility(View.GONE);
        }
    }
    /**
     * Changes only the text and leaves all visibility untouched.
     */
    public void setTitle(String msg) {
        tvPlayMsg.setText(msg);
    }
    public void showLogo(boolean isShow) { //显示LOGO 隐藏其他的显示信息
        if (isShow) {
            img_logo.setVisibility(View.VISIBLE);
            player_overlay_info.setVisibility(View.GONE);
            rlLoding.setVisibility(View.GONE);
        } else {
            img_logo.setVisibility(View.GONE);
        }

    }

    public enum MESSAGE_TYPE {
        LOADING,
        MESSAGE,
        VOLUME,
        BRIGHTNESS
    }
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the view. Every message first calls MyProgressDialog.closeDialog.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyProgressDialog.closeDialog();
            switch (msg.what) {
                case FADE_OUT_INFO:
                    // Hides the whole view, so a later call must set it visible again, as
                    // showInfoWithVerticalBar and setTitle(int) do.
                    PlayerCenterView.this.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
                    PlayerCenterView.this.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 屏幕中间显示信息以及进度条
     *
     * @param type        根据类型显示不同信息
     * @param text        显示内容
     * @param duration    显示时长
     * @param barNewValue 进度条的值, 音量为0时显示静音图标
     */
    public void showInfoWithVerticalBar(MESSAGE_TYPE type, String text, int duration, int barNewValue) {
        rlLoding.setVisibility(View.GONE);
        img_logo.setVisibility(View.GONE);

        player_overlay_info.setVisibility(View.VISIBLE);
        // showInfo hides the vertical bar and schedules the fade-out, so the bar is made visible
        // again only after this call.
        showInfo(text, duration);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVerticalBarProgress.getLayoutParams();
        // The fill is a layout weight, so barNewValue is a share relative to its sibling weights,
        // not a pixel height. The params must be LinearLayout ones or the cast fails.
        layoutParams.weight = barNewValue;
        mVerticalBarProgress.setLayoutParams(layoutParams);
        mVerticalBar.setVisibility(View.VISIBLE);
        // LOADING and MESSAGE keep whatever icon was last set.
        if (type == MESSAGE_TYPE.VOLUME) {
            if (barNewValue == 0) {
                imgvOoverlay.setImageResource(R.drawable.player_overlay_mute);
            } else {
                imgvOoverlay.setImageResource(R.drawable.player_overlay_sound);
            }
        }else if(type == MESSAGE_TYPE.BRIGHTNESS){
            imgvOoverlay.setImageResource(R.drawable.player_overlay_brightness);
        }
        setVisibility(View.VISIBLE);
    }


    /**
     * 屏幕中间显示信息
     *
     * @param text       显示内容
     * @param duration   显示时长
     */
    public void showInfo(String text, int duration) {
        rlLoding.setVisibility(View.GONE);
        player_overlay_info.setVisibility(View.VISIBLE);

        if (mVerticalBar != null) {
            mVerticalBar.setVisibility(View.GONE);
        }
        tvInfo.setVisibility(View.VISIBLE);
        tvInfo.setText(text);
        // Cancelling the pending fade first means the latest call wins. For example, two calls 500
        // ms apart with duration 2000 hide the view 2000 ms after the second.
        mHandler.removeMessages(FADE_OUT_INFO);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }


}
